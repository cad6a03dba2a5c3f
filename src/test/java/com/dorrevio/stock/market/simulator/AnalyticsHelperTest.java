/*
 * Calls every AnalyticsHelper event and screen method once, then launches the portfolio screen.
 * Each name must reach Segment, seen as "track X" or "screen X" entries in TestHost.segmentEvents.
 * Each must also reach Localytics, seen as messages logged under the "Localytics" tag and captured
 * by Robolectric's ShadowLog. The Localytics revenue and push-notification messages are checked as
 * well.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Application;

import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    /**
     * Joins the text of every ShadowLog item tagged "Localytics" into one list string, so the
     * checks below can search all messages at once with contains and a regex.
     */
    private static String localytics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
            messages.add(item.msg);
        }
        return messages.toString();
    }

    @Test
    public void everyScreenAndActionReachesSegmentAndLocalytics() {
        AnalyticsHelper.attemptToPurchaseEvent(app, "AAPL");
        AnalyticsHelper.attemptToSellEvent(app, "AAPL");
        AnalyticsHelper.loginEvent(app);
        AnalyticsHelper.purchasedFundsEvent(app, "pack_medium", 4.99);
        AnalyticsHelper.sellStockEvent(app, "AAPL", 10.5, 2);
        AnalyticsHelper.buyStockEvent(app, "AAPL", 10.5, 3);
        AnalyticsHelper.searchStockEvent(app, "app");
        AnalyticsHelper.viewHelpEvent(app);
        AnalyticsHelper.viewNewsEvent(app, "https://example.com/a");
        AnalyticsHelper.viewStockEvent(app, "AAPL");
        AnalyticsHelper.skipLogin(app);
        AnalyticsHelper.loginScreen(app);
        AnalyticsHelper.addStockModalScreen(app);
        AnalyticsHelper.bankScreen(app);
        AnalyticsHelper.detailScreen(app);
        AnalyticsHelper.fteScreen(app);
        AnalyticsHelper.leaderboardScreen(app);
        AnalyticsHelper.searchScreen(app);
        // The portfolio screen tags itself and sets up push.
        buildActivity(TutorialActivity.class).setup();

        String[] events = {"Attempt to Purchase", "Attempt to Sell", "Purchased Funds", "Sold Stock", "Purchased Stock",
                "Search Stock", "View Help", "View News", "View Stock", "Skip Login"};
        String[] screens = {"Login", "Add Stock Modal", "Bank", "Detail", "FTE", "Leaderboard", "Search", "Tutorial"};
        // Only these two entries are awaited. Every other name is then expected to be present
        // already, so a name arriving later than both fails the loop instead of being waited for.
        TestHost.waitFor(() -> TestHost.segmentEvents.contains("track Login")
                && TestHost.segmentEvents.contains("screen Tutorial"));
        for (String name : events) {
            assertTrue(name, TestHost.segmentEvents.contains("track " + name));
        }
        for (String name : screens) {
            assertTrue(name, TestHost.segmentEvents.contains("screen " + name));
        }
        String localytics = localytics();
        for (String name : events) {
            assertTrue(name, localytics.contains("event " + name));
        }
        for (String name : screens) {
            assertTrue(name, localytics.contains("screen " + name));
        }
        // Localytics gets the revenue as a whole number.
        assertTrue(localytics, localytics.matches("(?s).*event Purchased Funds \\{[^}]*sku=pack_medium[^}]*} value 4.*"));
        // These three messages come from the portfolio screen's push setup, not from any
        // AnalyticsHelper call; "push disabled false" expects push to be left enabled.
        assertTrue(localytics.contains("push disabled false"));
        assertTrue(localytics.contains("register push"));
        assertTrue(localytics.contains("push opened"));
    }
}
