/*
 * Holds the bank value returned through the API purchaseFunds callback.
 */
package com.dorrevio.stock.market.simulator.api.types;

public class PurchaseFundsResponse {

    private double bank;

    public double getBank() {
        return bank;
    }

    public void setBank(double bank) {
        this.bank = bank;
    }

}
