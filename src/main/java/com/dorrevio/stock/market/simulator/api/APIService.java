package com.dorrevio.stock.market.simulator.api;

import retrofit.RestAdapter;

/**
 * Builds the Retrofit client for the game server. The endpoint is the setting "stock.api", which
 * points at this machine unless it is set otherwise.
 */
public class APIService {

    public static final String ENDPOINT = "stock.api";
    public static final String DEFAULT_ENDPOINT = "http://127.0.0.1:8765";

    public API getAPI() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(ENDPOINT, DEFAULT_ENDPOINT))
                .build();
        return restAdapter.create(API.class);
    }
}
