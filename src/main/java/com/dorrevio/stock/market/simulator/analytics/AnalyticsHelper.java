/*
 * Sends the app's analytics events and screen views to two services at once: Segment, through
 * Analytics.with(context), and Localytics. Event names, screen names and property keys are the
 * fixed strings below, so both services receive the same names. Each event call builds its
 * Properties twice. One object goes to Segment's track, and the other is turned into a string map
 * for Localytics.tagEvent. Screen methods pair Segment's screen with Localytics' tagScreen under
 * one name, and loginEvent is the only event sent to Segment alone.
 */
package com.dorrevio.stock.market.simulator.analytics;

import android.content.Context;

import com.localytics.android.Localytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class AnalyticsHelper {

    /**
     * Screen names used by both services' screen calls; LOGIN also names the Segment-only login
     * event.
     */
    private static final String LOGIN = "Login";
    private static final String ADD_STOCK_MODAL = "Add Stock Modal";
    private static final String BANK = "Bank";
    private static final String DETAIL = "Detail";
    private static final String FTE = "FTE";
    private static final String LEADERBOARD = "Leaderboard";
    private static final String SEARCH = "Search";
    private static final String TUTORIAL = "Tutorial";

    /**
     * Event names; each string is the event name on both services.
     */
    private static final String PURCHASED_FUNDS = "Purchased Funds";
    private static final String PURCHASED_STOCK = "Purchased Stock";
    private static final String SOLD_STOCK = "Sold Stock";
    private static final String ATTEMPT_TO_PURCHASE = "Attempt to Purchase";
    private static final String ATTEMPT_TO_SELL = "Attempt to Sell";
    private static final String SEARCH_STOCK = "Search Stock";
    private static final String VIEW_STOCK = "View Stock";
    private static final String VIEW_NEWS = "View News";
    private static final String VIEW_HELP = "View Help";
    private static final String SKIP_LOGIN = "Skip Login";
    /**
     * Property keys attached to events; in the Localytics copy the values are converted to strings
     * by toStringMap.
     */
    private static final String QUANTITY = "quantity";
    private static final String QUERY = "query";
    private static final String TICKER = "ticker";
    private static final String NEWS_URL = "news_url";
    private static final String PRICE = "price";

    public static void attemptToPurchaseEvent(final Context context, final String stockName) {
        Analytics.with(context).track(ATTEMPT_TO_PURCHASE, new Properties().putValue(TICKER, stockName));
        Localytics.tagEvent(ATTEMPT_TO_PURCHASE, new Properties().putValue(TICKER, stockName).toStringMap());
    }

    public static void attemptToSellEvent(final Context context, final String stockName) {
        Analytics.with(context).track(ATTEMPT_TO_SELL, new Properties().putValue(TICKER, stockName));
        Localytics.tagEvent(ATTEMPT_TO_SELL, new Properties().putValue(TICKER, stockName).toStringMap());
    }

    /**
     * Shares the "Login" string with loginScreen, so Segment receives both an event and a screen
     * of that name.
     */
    public static void loginEvent(final Context context) {
        Analytics.with(context).track(LOGIN);
    }

    /**
     * Segment gets the price through putRevenue. Localytics also gets price.longValue() as the
     * third tagEvent argument, which drops the fraction (4.99 becomes 4) and throws if price is
     * null. The sku key is a literal rather than one of the constants.
     */
    public static void purchasedFundsEvent(final Context context, final String sku, final Double price) {
        Analytics.with(context).track(PURCHASED_FUNDS, new Properties().putValue("sku", sku).putRevenue(price));
        Localytics.tagEvent(PURCHASED_FUNDS, new Properties().putValue("sku", sku).putRevenue(price).toStringMap(), price.longValue());
    }

    /**
     * Sends ticker, price and quantity; in the Localytics map the numbers arrive as strings, so
     * quantity 5 becomes "5".
     */
    public static void sellStockEvent(final Context context, final String stockName, final Double price, final int quantity) {
        Analytics.with(context).track(SOLD_STOCK, new Properties().putValue(TICKER, stockName).putValue(PRICE, price).putValue(QUANTITY, quantity));
        Localytics.tagEvent(SOLD_STOCK, new Properties().putValue(TICKER, stockName).putValue(PRICE, price).putValue(QUANTITY, quantity).toStringMap());
    }

    /**
     * Same properties as sellStockEvent, under the purchased-stock event name.
     */
    public static void buyStockEvent(final Context context, final String stockName, final Double price, final int quantity) {
        Analytics.with(context).track(PURCHASED_STOCK, new Properties().putValue(TICKER, stockName).putValue(PRICE, price).putValue(QUANTITY, quantity));
        Localytics.tagEvent(PURCHASED_STOCK, new Properties().putValue(TICKER, stockName).putValue(PRICE, price).putValue(QUANTITY, quantity).toStringMap());
    }

    public static void searchStockEvent(final Context context, final String query) {
        Analytics.with(context).track(SEARCH_STOCK, new Properties().putValue(QUERY, query));
        Localytics.tagEvent(SEARCH_STOCK, new Properties().putValue(QUERY, query).toStringMap());
    }

    public static void viewHelpEvent(final Context context) {
        Analytics.with(context).track(VIEW_HELP);
        Localytics.tagEvent(VIEW_HELP);
    }

    public static void viewNewsEvent(final Context context, final String newsUrl) {
        Analytics.with(context).track(VIEW_NEWS, new Properties().putValue(NEWS_URL, newsUrl));
        Localytics.tagEvent(VIEW_NEWS, new Properties().putValue(NEWS_URL, newsUrl).toStringMap());
    }

    public static void viewStockEvent(final Context context, final String ticker) {
        Analytics.with(context).track(VIEW_STOCK, new Properties().putValue(TICKER, ticker));
        Localytics.tagEvent(VIEW_STOCK, new Properties().putValue(TICKER, ticker).toStringMap());
    }

    /**
     * No properties here; like viewHelpEvent it tags Localytics with the bare event name.
     */
    public static void skipLogin(final Context context) {
        Analytics.with(context).track(SKIP_LOGIN);
        Localytics.tagEvent(SKIP_LOGIN);
    }

    /**
     * Each screen method passes the name as Segment's screen name, with the first argument fixed,
     * and tags the same name in Localytics.
     */
    public static void loginScreen(final Context context) {
        Analytics.with(context).screen("", LOGIN);
        Localytics.tagScreen(LOGIN);
    }

    public static void addStockModalScreen(final Context context) {
        Analytics.with(context).screen("", ADD_STOCK_MODAL);
        Localytics.tagScreen(ADD_STOCK_MODAL);
    }

    public static void bankScreen(final Context context) {
        Analytics.with(context).screen("", BANK);
        Localytics.tagScreen(BANK);
    }

    public static void detailScreen(final Context context) {
        Analytics.with(context).screen("", DETAIL);
        Localytics.tagScreen(DETAIL);
    }

    public static void fteScreen(final Context context) {
        Analytics.with(context).screen("", FTE);
        Localytics.tagScreen(FTE);
    }

    public static void leaderboardScreen(final Context context) {
        Analytics.with(context).screen("", LEADERBOARD);
        Localytics.tagScreen(LEADERBOARD);
    }

    public static void searchScreen(final Context context) {
        Analytics.with(context).screen("", SEARCH);
        Localytics.tagScreen(SEARCH);
    }

    public static void tutorialScreen(final Context context) {
        Analytics.with(context).screen("", TUTORIAL);
        Localytics.tagScreen(TUTORIAL);
    }

}
