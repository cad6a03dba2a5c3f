/*
 * A view showing a stock's name above a chart image. setStockGrapData sets the name and has
 * Picasso load the chart from a URL into the ImageView.
 */
package com.dorrevio.stock.market.simulator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.api.API;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.squareup.picasso.Picasso;

public class StockGraph extends LinearLayout {

    private TextView mStockName;
    private ImageView mStockGraph;

    private API mApi;

    public StockGraph(Context context) {
        super(context);

        setup();
    }

    public StockGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    public StockGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    /**
     * The API instance is created once for each view, when it is built.
     */
    private void setup() {
        inflate(getContext(), R.layout.stock_graph, this);

        mApi = new APIService().getAPI();

        mStockName = (TextView) findViewById(R.id.stock_name);
        mStockGraph = (ImageView) findViewById(R.id.stock_graph);

        mStockName.setTypeface(Fonts.getRobotoLight(getContext()));
    }

    /**
     * Each argument is applied on its own: a null stockData leaves the previous name, and a null
     * URL leaves the previous image. Picasso loads the image asynchronously, so the chart can
     * appear after this method returns.
     */
    public void setStockGrapData(StockData stockData, String stockGraphUrl) {
        if (stockData != null) {
            mStockName.setText(stockData.getName());
        }

        if (stockGraphUrl != null) {
            Picasso.with(getContext()).load(stockGraphUrl).into(mStockGraph);
        }
    }
}
