package com.dorrevio.stock.market.simulator.api.types;

import java.util.List;

/**
 * The news entries of one stock.
 */
public class NewsData {

    private List<NewsEntry> entries;

    public List<NewsEntry> getEntries() {
        return entries;
    }
}
