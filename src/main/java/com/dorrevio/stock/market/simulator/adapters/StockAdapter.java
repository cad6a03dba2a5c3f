/*
 * Shows the user's stocks by pairing two lists kept in the same order: live stock data and the
 * entries stored in the database. Each row is a StockItem view filled from the items at the same
 * position in both lists, so any reordering must be applied to both, as reorderStocks does.
 * refreshStock swaps one live item in place, matched by symbol, and initStocks replaces the live
 * list and rereads the stored one.
 */
package com.dorrevio.stock.market.simulator.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.views.StockItem;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends BaseAdapter {

    private Context mContext;
    private List<StockData> mStockData;
    private List<StockData> mDBStockData;

    public StockAdapter(Context context, List<StockData> stockData) {
        mContext = context;
        mStockData = stockData;
        // The database list is read here and again by initStocks. refreshStock does not reload it.
        mDBStockData = StockDAO.getData(context);
    }

    @Override
    public int getCount() {
        // The count follows the live list only; rows past the end of the stored list stay unfilled
        // in getView.
        return mStockData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockItem stockHolder = null;
        if (convertView == null) {
            stockHolder = new StockItem(mContext);
            convertView = stockHolder;
            convertView.setTag(stockHolder);
        } else {
            stockHolder = (StockItem) convertView.getTag();
        }

        // When either list is too short for this position, the row is not populated and a recycled
        // view keeps its previous content.
        if (position< mStockData.size() && position<mDBStockData.size()) {
            StockData apiData = mStockData.get(position);
            StockData dbData = mDBStockData.get(position);
            stockHolder.populateStockData(apiData, dbData);
        }

        return convertView;
    }

    /**
     * Returns the live list itself, so changes made through it reach the adapter without a redraw.
     */
    public List<StockData> getStocks() {
        return mStockData;
    }

    public void refreshStock(StockData data) {
        // Only the first item with the same symbol is replaced, and it keeps its position; with no
        // match nothing changes, but the list still redraws.
        for (int i=0;i<mStockData.size();i++) {
            if (mStockData.get(i).getSymbol().equals(data.getSymbol())) {
                mStockData.remove(i);
                mStockData.add(i, data);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void initStocks(ArrayList<StockData> stocks) {
        // Clears in place, so the list given to the constructor changes too. The database list is
        // read again, so it pairs with the stocks, which come in the stored order.
        mStockData.clear();
        mStockData.addAll(stocks);
        mDBStockData = StockDAO.getData(mContext);
        notifyDataSetChanged();
    }

    /**
     * Both indexes follow List semantics, where to is the index after the removal: moving 0 to 2
     * in [A,B,C,D] gives [B,C,A,D].
     */
    public void reorderStocks(int from, int to) {
        StockData stock = mStockData.get(from);
        mStockData.remove(from);
        mStockData.add(to, stock);

        // The same move is applied to the stored list so that each row keeps its pair.
        StockData dbStock = mDBStockData.get(from);
        mDBStockData.remove(from);
        mDBStockData.add(to, dbStock);

        notifyDataSetChanged();
    }
}
