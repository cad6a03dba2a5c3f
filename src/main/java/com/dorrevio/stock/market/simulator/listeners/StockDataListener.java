/*
 * Callback contract through which an implementer receives one StockData update per call.
 */
package com.dorrevio.stock.market.simulator.listeners;

import com.dorrevio.stock.market.simulator.api.types.StockData;

public interface StockDataListener {

    public void onNewStockData(StockData stockData);
}
