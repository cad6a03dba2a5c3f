/*
 * Callback contract delivering a rank number, the current user's data and a leaderboard user list
 * together.
 */
package com.dorrevio.stock.market.simulator.listeners;

import com.dorrevio.stock.market.simulator.api.types.UserData;

import java.util.List;

public interface LeaderboardListener {

    public void leaderboardData(int rankdata, UserData dorrevioUser, List<UserData> leaderboardData);
}
