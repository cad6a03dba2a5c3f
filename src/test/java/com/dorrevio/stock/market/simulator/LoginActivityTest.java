/*
 * Robolectric tests of the login screen, each starting from TestHost.prepare, which starts the
 * local game server and resets process-wide singletons. They check the screen's texts and looping
 * video, a login that stores the server's player and portfolio and then starts TutorialActivity, a
 * login against an unreachable server that shows the server error and keeps the screen, and the
 * skip link that opens TutorialActivity as a guest. Results that arrive on callbacks are polled
 * with TestHost.waitFor.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.PortfolioData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.utils.ApiHelper;
import com.facebook.Session;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    @Test
    public void opensOnTitleTextButtonsAndLoopingVideo() {
        LoginActivity activity = buildActivity(LoginActivity.class).setup().get();

        assertEquals(app.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.login_title)).getText().toString());
        assertEquals(app.getString(R.string.login_desc), ((TextView) activity.findViewById(R.id.login_desc)).getText().toString());
        assertEquals(app.getString(R.string.skip_login), ((TextView) activity.findViewById(R.id.skip_login)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn).getVisibility());

        // The media player sits in the video view's private field, so it is read by reflection.
        // The shadow player only prepares sources registered through addMediaInfo, which
        // TestHost.prepare does for the splash video, and it reaches STARTED on a later callback,
        // so the test polls for that state.
        MediaPlayer player = ReflectionHelpers.getField(activity.findViewById(R.id.video), "mMediaPlayer");
        TestHost.waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(player.isLooping());
    }

    @Test
    public void loginStoresUserSyncsPortfolioAndOpensPortfolio() {
        LoginActivity activity = buildActivity(LoginActivity.class).setup().get();
        // The player's Facebook account holds a portfolio on the server already.
        Session.openActiveSession(activity, true, (session, state, exception) -> { });
        // Logging in with the same token before the activity does lets the test seed a trade for
        // the player. The later id check expects the activity's own login to resolve to this same
        // player.
        UserData player = TestHost.serverLogin(Session.getActiveSession().getAccessToken());
        TestHost.trade(player, "buyStock", "MSFT", 2, 100.0);
        // The expected holdings come straight from the server, so the assertions compare against
        // what the server reports rather than fixed counts.
        PortfolioData[] portfolio = new Gson().fromJson(TestHost.http("GET", "/stocks/v1/portfolio/" + player.getId(), null), PortfolioData[].class);

        activity.findViewById(R.id.login_btn).performClick();
        // The activity finishes only at the end of a successful login, so once it is finishing the
        // user and stock tables can be read.
        TestHost.waitFor(activity::isFinishing);

        assertEquals(player.getId(), UserDAO.getData(app).getId());
        assertEquals(portfolio.length, StockDAO.getData(app).size());
        for (PortfolioData holding : portfolio) {
            // Holdings are matched by ticker, so the order the server lists them in does not
            // matter.
            assertEquals(holding.getAmount(), StockDAO.getStock(app, holding.getTicker()).getQuantity());
        }
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginThatCannotReachTheServerSaysSoAndStays() {
        // The helper is built while the endpoint property still points at the game server. The
        // step below redirects the property, so the login goes through but the portfolio request,
        // per the comment further down, does not.
        ApiHelper.getInstance();
        // A loopback address where no test server listens, so requests made through this property
        // fail.
        System.setProperty(APIService.ENDPOINT, "http://127.0.0.1:9");
        try {
            LoginActivity activity = buildActivity(LoginActivity.class).setup().get();
            Session.openActiveSession(activity, true, (session, state, exception) -> { });
            // The player logs in, but the portfolio cannot be fetched.
            activity.findViewById(R.id.login_btn).performClick();
            TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
            // Nor can the login itself.
            ShadowToast.reset();
            // Clearing the singleton makes the next use build a new helper, which reads the
            // redirected endpoint, so this time the login request itself fails.
            ReflectionHelpers.setStaticField(ApiHelper.class, "INSTANCE", null);
            activity.findViewById(R.id.login_btn).performClick();
            TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
            // A failed login leaves the player on this screen.
            assertFalse(activity.isFinishing());
        } finally {
            // Both the property and the singleton are restored so that later tests in the same JVM
            // reach the game server again.
            System.clearProperty(APIService.ENDPOINT);
            ReflectionHelpers.setStaticField(ApiHelper.class, "INSTANCE", null);
        }
    }

    @Test
    public void skipOpensPortfolioAsGuest() {
        LoginActivity activity = buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.skip_login).performClick();

        // Skipping goes to the same screen as logging in; the intent is then used to build that
        // screen and check its guest state.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        TutorialActivity tutorial = buildActivity(TutorialActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.guest_user), ((TextView) tutorial.findViewById(R.id.player_name)).getText().toString());
        assertEquals(app.getString(R.string.not_available), ((TextView) tutorial.findViewById(R.id.player_balance_value)).getText().toString());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial).getVisibility());
        // With no holdings the tutorial overlay shows, while its third step stays invisible.
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.tutorial_jit_3).getVisibility());
    }
}
