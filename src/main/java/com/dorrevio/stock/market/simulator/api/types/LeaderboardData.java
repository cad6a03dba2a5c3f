package com.dorrevio.stock.market.simulator.api.types;

/**
 * One leaderboard entry: id is "uid::name", result the reported net gain.
 */
public class LeaderboardData {

    private String id;
    private double result;

    public String getId() {
        return id;
    }

    public double getResult() {
        return result;
    }
}
