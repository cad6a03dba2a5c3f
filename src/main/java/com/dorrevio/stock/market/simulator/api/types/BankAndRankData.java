package com.dorrevio.stock.market.simulator.api.types;

/**
 * The server's current bank, rank and name for one player.
 */
public class BankAndRankData {

    private double bank;
    private long rank;
    private String name;

    public double getBank() {
        return bank;
    }

    public long getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }
}
