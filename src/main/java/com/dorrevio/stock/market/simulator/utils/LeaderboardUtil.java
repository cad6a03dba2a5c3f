/*
 * Static holder for the single leaderboard listener and the current page number; leaderboard
 * results are pushed to whichever listener is registered.
 */
package com.dorrevio.stock.market.simulator.utils;

import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.listeners.LeaderboardListener;

import java.util.List;

public class LeaderboardUtil {
    private static LeaderboardListener mListener;
    /**
     * Public flag; nothing in this class reads or sets it.
     */
    public static boolean fetchNewData = false;
    private static int pageNum = 0;

    public static void registerListener(LeaderboardListener listener) {
        mListener = listener;
    }

    public static void unregisterListener() {
        mListener = null;
    }

    public static LeaderboardListener getListener() {
        return mListener;
    }

    /**
     * Requires a registered listener, or the call throws NullPointerException. The pageNum
     * argument is only passed on and does not change the stored page.
     */
    public static void populateLeaderboardData(int pageNum, UserData myData, List<UserData> moreData) {
        mListener.leaderboardData(pageNum, myData, moreData);
    }

    public static int getPageNum() {
        return pageNum;
    }

    public static void setPageNum(int num) {
        pageNum = num;
    }
}
