package com.dorrevio.stock.market.simulator.api.types;

/**
 * Where the stock's chart image can be loaded from.
 */
public class StockChartData {

    private String url;

    public String getUrl() {
        return url;
    }
}
