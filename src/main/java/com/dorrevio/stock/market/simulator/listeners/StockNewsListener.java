/*
 * Callback contract delivering an array of NewsData items to an implementer.
 */
package com.dorrevio.stock.market.simulator.listeners;

import com.dorrevio.stock.market.simulator.api.types.NewsData;

public interface StockNewsListener {

    public void onNewStockNews(NewsData[] news);
}
