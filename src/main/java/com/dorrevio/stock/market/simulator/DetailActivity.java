/*
 * Reads the symbol from the intent and fires three independent requests, for quote, chart and
 * news. Each fills its own part of one DetailAdapter whenever it answers, in any order. The quote
 * is kept in mStockData, which buy and sell pass with the symbol to
 * IntentContract.buyOrSellStockIntent (true for buy, false for sell). showStock pairs the quote
 * with the holding stored by StockDAO.
 */
package com.dorrevio.stock.market.simulator;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.adapters.DetailAdapter;
import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.api.API;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.NewsData;
import com.dorrevio.stock.market.simulator.api.types.NewsEntry;
import com.dorrevio.stock.market.simulator.api.types.StockChartData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.intents.IntentContract;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.views.StockItem;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One stock, named by the "stockSymbol" extra: its live quote, chart, prices and news, with buy
 * and, when the stock is held, sell.
 */
public class DetailActivity extends BaseActivity {

    /**
     * Null when the extra is missing, and then passed as is to every request.
     */
    private String mStock;
    /**
     * Null until the first quote arrives; both trade listeners test this.
     */
    private StockData mStockData;
    private StockItem mStockItem;
    /**
     * Kept as a field because onResume changes its visibility after creation.
     */
    private TextView mSell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);

        API api = new APIService().getAPI();
        mStock = getIntent().getStringExtra("stockSymbol");

        mStockItem = (StockItem) findViewById(R.id.stock_item);
        ListView detailList = (ListView) findViewById(R.id.detail_list);
        TextView buy = (TextView) findViewById(R.id.buy);
        mSell = (TextView) findViewById(R.id.sell);
        buy.setTypeface(Fonts.getRobotoRegular(this));
        mSell.setTypeface(Fonts.getRobotoRegular(this));

        // Starts with no news; setStockData, setStockGraphUrl and setNewsData each fill the
        // adapter independently as their requests answer.
        final DetailAdapter adapter = new DetailAdapter(this, new ArrayList<NewsEntry>());
        detailList.setAdapter(adapter);

        // The trade buttons act only once the quote they trade at has arrived.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStockData != null) {
                    AnalyticsHelper.attemptToPurchaseEvent(DetailActivity.this, mStock);
                    IntentContract.buyOrSellStockIntent(DetailActivity.this, mStockData, mStock, true);
                }
            }
        });

        mSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStockData != null) {
                    AnalyticsHelper.attemptToSellEvent(DetailActivity.this, mStock);
                    IntentContract.buyOrSellStockIntent(DetailActivity.this, mStockData, mStock, false);
                }
            }
        });

        api.getStockData(mStock, new Callback<ArrayList<StockData>>() {
            @Override
            public void success(ArrayList<StockData> stockDatas, Response response) {
                // An empty answer keeps mStockData null, so the row stays blank and both trade
                // buttons do nothing.
                if (stockDatas.isEmpty()) {
                    return;
                }
                // Only the first quote in the answer is used.
                mStockData = stockDatas.get(0);
                adapter.setStockData(mStockData);
                // Must follow the assignment above, since showStock reads mStockData.
                showStock();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        api.getChart(mStock, new Callback<StockChartData>() {
            @Override
            public void success(StockChartData stockChartData, Response response) {
                // Only the chart's URL is handed on; the adapter does any image loading.
                adapter.setStockGraphUrl(stockChartData.getUrl());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        api.getStockNews(mStock, new Callback<NewsData>() {
            @Override
            public void success(NewsData newsData, Response response) {
                // The entries list goes to the adapter as received.
                adapter.setNewsData(newsData.getEntries());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The quote row shows the player's own position only when the stock is held.
     */
    private void showStock() {
        StockData held = StockDAO.getStock(this, mStock);
        if (held == null) {
            // A fresh StockData has quantity 0 and price bought 0.0, so the row shows the quote
            // with an empty position.
            mStockItem.populateStockData(mStockData, new StockData());
            mStockItem.hideOnFirstBuy();
        } else {
            mStockItem.populateStockData(mStockData, held);
        }
    }

    /**
     * Runs after onCreate and on each return; sell is hidden when StockDAO.isEntryUnique is true
     * for the symbol, and visible otherwise.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.detailScreen(this);

        // Checked on every resume, as a trade made from this screen changes the holding.
        mSell.setVisibility(StockDAO.isEntryUnique(this, mStock) ? View.GONE : View.VISIBLE);
    }
}
