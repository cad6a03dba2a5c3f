/*
 * Holds a ticker, a share count and an average price per share as received; amount is an int, so
 * counts are whole shares.
 */
package com.dorrevio.stock.market.simulator.api.types;

/**
 * One holding of the server's portfolio.
 */
public class PortfolioData {

    private String ticker;
    private int amount;
    private double averagePrice;

    public String getTicker() {
        return ticker;
    }

    public int getAmount() {
        return amount;
    }

    public double getAveragePrice() {
        return averagePrice;
    }
}
