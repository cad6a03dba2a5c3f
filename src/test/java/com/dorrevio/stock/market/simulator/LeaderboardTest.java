/*
 * Two leaderboard tests. The first sets two new accounts' net gain directly through the server's
 * netgain endpoint to +1,000,000 and −1,000,000. LeaderboardActivity must rank the winner first
 * with a green "$+1,000,000" and the loser last in red. The second buys 2 IBM on the server, then
 * builds LeaderboardService: creating it must copy that holding into StockDAO and schedule a
 * repeating alarm. Firing the alarm while another app is in the foreground must post a gain near 2
 * × (price − 100).
 */
package com.dorrevio.stock.market.simulator;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.adapters.LeaderboardAdapter;
import com.dorrevio.stock.market.simulator.api.types.LeaderboardData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.services.LeaderboardService;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Robolectric.buildService;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    /**
     * Fetches the whole board and returns the entry whose id equals the given "id::name" string,
     * or null until the service has posted it.
     */
    private static LeaderboardData entry(String id) {
        for (LeaderboardData data : new Gson().fromJson(TestHost.http("GET", "/account/v1/leaderboard", null), LeaderboardData[].class)) {
            if (data.getId().equals(id)) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void ranksPlayersByNetGainWithSignedColouredResults() {
        // nanoTime suffixes make each run create new accounts, so the extremes set below belong to
        // these two.
        UserData winner = TestHost.serverLogin("winner-" + System.nanoTime());
        UserData loser = TestHost.serverLogin("loser-" + System.nanoTime());
        // The key is the id and name joined with "::" and URL-encoded, the same form the entry
        // lookup matches on.
        TestHost.http("GET", "/stocks/v1/portfolio/netgain/" + Uri.encode(winner.getId() + "::" + winner.getName()) + "?netgain=1000000", null);
        TestHost.http("GET", "/stocks/v1/portfolio/netgain/" + Uri.encode(loser.getId() + "::" + loser.getName()) + "?netgain=-1000000", null);

        LeaderboardActivity activity = buildActivity(LeaderboardActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.leaderboard_list);
        LeaderboardAdapter adapter = (LeaderboardAdapter) list.getAdapter();
        // At least two rather than exactly two, since the board can hold other players; the first
        // and last rows rely on ±1,000,000 being the extremes.
        TestHost.waitFor(() -> adapter.getCount() >= 2);

        View first = adapter.getView(0, null, list);
        View last = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("1", ((TextView) first.findViewById(R.id.leaderboard_score)).getText().toString());
        assertEquals(winner.getName(), ((TextView) first.findViewById(R.id.leaderboard_name)).getText().toString());
        TextView best = (TextView) first.findViewById(R.id.leaderboard_worth_value);
        // Expected format: dollar sign, explicit sign, thousands separators, no decimals.
        assertEquals("$+1,000,000", best.getText().toString());
        assertEquals(app.getResources().getColor(R.color.green), best.getCurrentTextColor());
        assertEquals(loser.getName(), ((TextView) last.findViewById(R.id.leaderboard_name)).getText().toString());
        TextView worst = (TextView) last.findViewById(R.id.leaderboard_worth_value);
        assertEquals("$-1,000,000", worst.getText().toString());
        assertEquals(app.getResources().getColor(R.color.red), worst.getCurrentTextColor());
    }

    @Test
    public void serviceSyncsThePortfolioAndReportsTheGainOnTheAlarm() {
        UserData user = TestHost.logIn(app);
        TestHost.trade(user, "buyStock", "IBM", 2, 100.0);

        // Only create() runs, with no start command, yet the server portfolio must arrive in
        // StockDAO.
        buildService(LeaderboardService.class).create();
        TestHost.waitFor(() -> StockDAO.getStock(app, "IBM") != null);
        assertEquals(2, StockDAO.getStock(app, "IBM").getQuantity());
        assertEquals(100.0, StockDAO.getStock(app, "IBM").getPriceBought(), 0.0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm netGain = alarms.peekNextScheduledAlarm();
        // 15 × 60 × 1000 = 900000 ms, a 15-minute interval.
        assertEquals(15 * 60 * 1000, netGain.getIntervalMs());

        // With the app in the background the prices come over HTTP.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        // The app counts as in the background because the only task is topped by an activity from
        // another package.
        other.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
        double price = TestHost.quote("IBM").getLastTradePriceOnly();
        alarms.fireAlarm(netGain);

        String id = user.getId() + "::" + user.getName();
        TestHost.waitFor(() -> entry(id) != null);
        // The tolerance is 1.1% of the position's value, 2 × price × 0.011. At price 200 the
        // expected gain of 2 × (200 − 100) = 200 may be off by up to 4.4, so the price the service
        // fetches may differ slightly from the quote read just before.
        assertEquals(2 * (price - 100.0), entry(id).getResult(), 2 * price * 0.011);
    }
}
