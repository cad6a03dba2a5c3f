/*
 * Holds the player's api key, id, name, bank and rank for the server and the user table.
 * BankActivity rewrites only the bank after a purchase and keeps the rest.
 */
package com.dorrevio.stock.market.simulator.api.types;

/**
 * The player as the server and the user table know it. A negative rank means unranked.
 */
public class UserData {

    private String apiKey;
    private String id;
    private String name;
    /**
     * A boxed Double, so it can be null when no value was given; a caller that unboxes it must
     * handle null.
     */
    private Double bank;
    /**
     * A primitive, so it is 0 unless set.
     */
    private long rank;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getBank() {
        return bank;
    }

    public void setBank(Double bank) {
        this.bank = bank;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }
}
