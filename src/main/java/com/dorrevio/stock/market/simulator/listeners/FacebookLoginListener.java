/*
 * Callback contract handing an implementer an access token string on login success.
 */
package com.dorrevio.stock.market.simulator.listeners;

public interface FacebookLoginListener {
    public void onLoginSuccess(String accessToken);
}
