/*
 * Callback contract with two no-argument hooks asking the implementer to reload user data or
 * portfolio.
 */
package com.dorrevio.stock.market.simulator.listeners;

public interface UserListener {

    public void refreshCorruptedUserData();

    public void refreshCorruptedPortfolio();
}
