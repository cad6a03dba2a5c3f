package com.dorrevio.stock.market.simulator.api.types;

/**
 * The server's answer to a trade: whether it went through and the bank after it.
 */
public class BuySellStock {

    private boolean tradeSuccess;
    private double newBalance;

    public boolean getTradeSuccess() {
        return tradeSuccess;
    }

    public double getNewBalance() {
        return newBalance;
    }
}
