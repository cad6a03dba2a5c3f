package com.localytics.android;

import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Localytics analytics and push SDK, which can't be had here: it logs each call
 * under the tag "Localytics" and sends nothing. Only the members the app calls.
 */
public class Localytics {

    private static final String TAG = "Localytics";

    public static void tagEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "event " + event + " " + attributes);
    }

    public static void tagEvent(String event, Map<String, String> attributes, long customerValueIncrease) {
        Log.i(TAG, "event " + event + " " + attributes + " value " + customerValueIncrease);
    }

    public static void tagScreen(String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public static void setPushDisabled(boolean disabled) {
        Log.i(TAG, "push disabled " + disabled);
    }

    public static void registerPush(String senderId) {
        Log.i(TAG, "register push " + senderId);
    }

    public static void handlePushNotificationOpened(Intent intent) {
        Log.i(TAG, "push opened " + intent);
    }
}
