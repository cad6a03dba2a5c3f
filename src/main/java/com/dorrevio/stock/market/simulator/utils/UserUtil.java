/*
 * Holds the single user listener and records in shared preferences whether the first-time
 * experience has been shown.
 */
package com.dorrevio.stock.market.simulator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevio.stock.market.simulator.listeners.UserListener;

public class UserUtil {
    private static UserListener mListener;

    protected static final String STOCK = "STOCK";

    public static void registerListener(UserListener listener) {
        mListener = listener;
    }

    public static void unregisterListener() {
        mListener = null;
    }

    public static UserListener getListener() {
        return mListener;
    }

    /**
     * Requires a registered listener, or this call throws NullPointerException.
     */
    public static void refreshCorruptedUserData() {
        mListener.refreshCorruptedUserData();
    }

    /**
     * The first call stores "fte" as true and returns false. Every later call returns true until
     * the app's preferences are cleared. commit writes the change synchronously before returning.
     */
    public static boolean hasSeenFTE(Context cx) {
        SharedPreferences settings = cx.getSharedPreferences(STOCK, Context.MODE_PRIVATE);
        boolean dialogShown = settings.getBoolean("fte", false);
        if (!dialogShown) {
            SharedPreferences.Editor prefs = cx.getSharedPreferences(STOCK, Context.MODE_PRIVATE).edit();
            prefs.putBoolean("fte", true);
            prefs.commit();
            return false;
        }
        return true;
    }
}
