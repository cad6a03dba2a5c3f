package com.dorrevio.stock.market.simulator.api.types;

/**
 * Answer of API.getMyLeaderData; no caller reads a field of it.
 */
public class MyLeaderboardData {
}
