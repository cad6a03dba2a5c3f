/*
 * The server's answer to whether the market is open; open reads false unless set.
 */
package com.dorrevio.stock.market.simulator.api.types;

public class MarketOpenData {

    private boolean open;

    public boolean getOpen() {
        return open;
    }
}
