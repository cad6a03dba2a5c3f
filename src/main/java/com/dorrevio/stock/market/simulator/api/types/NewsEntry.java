/*
 * Holds one news item's title, link and date as plain strings, returned unchanged; the date is
 * never parsed here.
 */
package com.dorrevio.stock.market.simulator.api.types;

/**
 * One news item; publishedDate reads like "Tue, 15 Dec 2026 14:03:00 +0000".
 */
public class NewsEntry {

    private String title;
    private String link;
    private String publishedDate;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPublishedDate() {
        return publishedDate;
    }
}
