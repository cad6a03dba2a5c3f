/*
 * Static helpers that start the add-stock modal, bank and detail activities from a given Activity.
 * The modal and detail launches attach their data as extras under fixed string keys.
 */
package com.dorrevio.stock.market.simulator.intents;

import android.app.Activity;
import android.content.Intent;

import com.dorrevio.stock.market.simulator.AddstockModalActivity;
import com.dorrevio.stock.market.simulator.BankActivity;
import com.dorrevio.stock.market.simulator.DetailActivity;
import com.dorrevio.stock.market.simulator.api.types.StockData;

import java.util.ArrayList;

public class IntentContract {

    public static void buyOrSellStockIntent(final Activity activity, final StockData stock, final String stockSymbol, final boolean state) {

        Intent i = new Intent(activity, AddstockModalActivity.class);
        // The single stock is wrapped in a one-element list because it is attached as a parcelable
        // array list extra under "stock", beside the symbol and the boolean flag.
        ArrayList<StockData> stockAdded = new ArrayList<>();
        stockAdded.add(stock);
        i.putExtra("stockSymbol", stockSymbol);
        i.putExtra("BuySellStock", state);
        i.putParcelableArrayListExtra("stock", stockAdded);
        activity.startActivity(i);
    }

    public static void bankIntent(final Activity activity) {

        Intent i = new Intent(activity, BankActivity.class);
        activity.startActivity(i);

    }

    public static void DetailIntent(final Activity activity, String stockSymbol) {

        Intent i = new Intent(activity, DetailActivity.class);
        i.putExtra("stockSymbol", stockSymbol);
        activity.startActivity(i);
    }
}
