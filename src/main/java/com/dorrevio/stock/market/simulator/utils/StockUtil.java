/*
 * Holds the single listener for live quotes and starts the socket feed for the user's stored
 * symbols plus any extra ones.
 */
package com.dorrevio.stock.market.simulator.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorrevio.stock.market.simulator.listeners.StockDataListener;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.ws.SocketService;

import java.util.HashSet;

public class StockUtil {
    private static StockDataListener mStockDataListener;

    public static void registerStockDataListener(StockDataListener listener) {
        mStockDataListener = listener;
    }

    public static StockDataListener getStockDataListener() {
        return mStockDataListener;
    }

    public static void unregisterStockDataListener() {
        mStockDataListener = null;
    }

    /**
     * Merges the comma-separated names from StockDAO with extraStocks into a set, dropping empty
     * entries and duplicates. For example, "AAPL,,MSFT" plus "AAPL" gives {AAPL, MSFT}. The socket
     * is asked to listen only when the set is not empty.
     */
    public static void listenToStocks(Context cx, String...extraStocks) {
        String masterStockNames = StockDAO.getMasterStockNames(cx);
        HashSet<String> moreStocks = new HashSet<String>();
        for(String name : masterStockNames.split(","))
            if(!TextUtils.isEmpty(name))
                moreStocks.add(name);
        for(String stock : extraStocks)
            if(!TextUtils.isEmpty(stock))
                moreStocks.add(stock);
        if(moreStocks.size() > 0)
            SocketService.listenToStocks(cx, moreStocks);
    }
}
