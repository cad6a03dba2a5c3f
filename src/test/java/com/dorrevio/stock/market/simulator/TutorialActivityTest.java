/*
 * Tests the portfolio screen over stored holdings, the stub server and a logged-in player. They
 * check priced rows and the header, the market status, the bank following the server,
 * drag-and-drop reordering stored through StockDAO, and a help screen that opens once after the
 * first stock and again from the header. pricedAdapter waits until quotes have filled the list.
 * touch and frames drive the drag list by hand: touch sends one event and frames moves the fake
 * clock in small steps, so that only the tasks due by then run.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.adapters.StockAdapter;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;
import com.dorrevio.stock.market.simulator.views.StockItem;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    @After
    public void tearDown() {
        // The stub market property set by a test is cleared so it does not carry over into the
        // next test.
        System.clearProperty("stub.market");
    }

    private static StockAdapter pricedAdapter(TutorialActivity activity, int count) {
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.list);
        StockAdapter adapter = (StockAdapter) list.getInputAdapter();
        // The test treats a non-null name on the first row as the sign that quotes have been
        // applied to the stored holdings, not just the count being right.
        TestHost.waitFor(() -> adapter.getStocks().size() == count && adapter.getStocks().get(0).getName() != null);
        return adapter;
    }

    private static String text(TutorialActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void portfolioShowsPricedHoldingsHeaderMarketAndSyncsBank() {
        // Tells the stub server to report the market as shut; the market status view is then
        // expected to appear.
        System.setProperty("stub.market", "shut");
        UserData user = TestHost.logIn(app);
        // The same two AAPL shares at 100 are recorded on the server and in the local table, so
        // both sides agree; the server takes 200 from the bank.
        TestHost.trade(user, "buyStock", "AAPL", 2, 100.0);
        TestHost.hold(app, "AAPL", 2, 100.0);
        TestHost.hold(app, "MSFT", 1, 50.0);

        TutorialActivity activity = buildActivity(TutorialActivity.class).setup().get();
        StockAdapter adapter = pricedAdapter(activity, 2);
        StockItem row = (StockItem) adapter.getView(0, null, activity.findViewById(R.id.list));
        double price = adapter.getStocks().get(0).getLastTradePriceOnly();
        // For a price of 110, the gain is 2 × (110 − 100) = 20, shown as "+" and 20 rounded. The
        // percent is (110 − 100) / 100 × 100 = 10, shown as "+", 10 rounded and "%". A gain of
        // zero or less gets no "+".
        double gain = 2 * (price - 100.0);
        assertEquals("AAPL", row.stockTicker.getText().toString());
        assertEquals(NumberUtil.RoundTo2DecimalsString(price), row.stockPrice.getText().toString());
        assertEquals((gain > 0 ? "+" : "") + NumberUtil.RoundTo2DecimalsString(gain), row.stockTotalChangeTimes.getText().toString());
        assertEquals((gain > 0 ? "+" : "") + NumberUtil.RoundTo2DecimalsString((price - 100.0) / 100.0 * 100) + "%",
                row.stockTotalChangePercentTimes.getText().toString());
        assertEquals(app.getString(R.string.quantity, "2"), row.stockPurchaseTimes.getText().toString());
        // With holdings present the tutorial overlay is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial).getVisibility());

        assertEquals(user.getName(), text(activity, R.id.player_name));
        // A new player without a rank shows the literal "No Rank".
        assertEquals("No Rank", text(activity, R.id.player_rank_value));
        assertEquals(app.getString(R.string.account_balance_value, NumberUtil.RoundTo2DecimalsString(user.getBank())),
                text(activity, R.id.player_balance_value));
        TestHost.waitFor(() -> activity.findViewById(R.id.market_status).getVisibility() == View.VISIBLE);

        // After 5 s the bank follows the server, which took the 200 the trade cost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestHost.waitFor(() -> UserDAO.getData(app).getBank() == user.getBank() - 200.0);
    }

    @Test
    public void dragAndDropStoresTheNewOrder() {
        TestHost.logIn(app);
        TestHost.hold(app, "AAPL", 1, 100.0);
        TestHost.hold(app, "MSFT", 2, 100.0);
        TestHost.hold(app, "KO", 3, 100.0);
        // The controller is kept so that the same activity can be paused and resumed later in the
        // test.
        ActivityController<TutorialActivity> controller = buildActivity(TutorialActivity.class).setup();
        DragSortListView list = (DragSortListView) controller.get().findViewById(R.id.list);
        pricedAdapter(controller.get(), 3);
        // Rows must be laid out before the handle's position and the row height can be read.
        TestHost.waitFor(() -> list.getChildCount() == 3);

        // The drag starts from the stock_status view in the first row, which acts as the drag
        // handle.
        View handle = list.getChildAt(0).findViewById(R.id.stock_status);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        int[] listAt = new int[2];
        list.getLocationOnScreen(listAt);
        // x and y are screen coordinates of the handle's centre; touch shifts them into the list's
        // own coordinates.
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        float rowHeight = list.getChildAt(0).getHeight();
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y, listAt);
        // The first row moves down 2.2 row heights in 20 equal steps, e.g. 11 px each for a 100 px
        // row, so the list sees a continuous drag. The drop is expected to land it third.
        for (int step = 1; step <= 20; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + step * rowHeight * 2.2f / 20, listAt);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y + rowHeight * 2.2f, listAt);
        // After the release the list still animates the drop; the extra frames let it settle
        // before the table is read.
        frames(100);
        TestHost.waitFor(() -> "AAPL".equals(StockDAO.getData(app).get(2).getSymbol()));

        assertEquals("MSFT", StockDAO.getData(app).get(0).getSymbol());
        // The comma-separated master names follow the same stored order as the rows.
        assertEquals("AAPL", StockDAO.getMasterStockNames(app).split(",")[2]);
        // The order is kept when the screen is built again.
        TutorialActivity again = buildActivity(TutorialActivity.class).setup().get();
        assertEquals("AAPL", pricedAdapter(again, 3).getStocks().get(2).getSymbol());

        // Back on the first screen, with one more stock stored meanwhile, each row still shows
        // its own holding.
        TestHost.hold(app, "IBM", 4, 100.0);
        // Pausing and resuming reloads the list, which now holds four stocks. Each row must still
        // pair a ticker with its own quantity after the earlier reorder and the new insert.
        controller.pause().resume();
        StockAdapter adapter = pricedAdapter(controller.get(), 4);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            StockItem row = (StockItem) adapter.getView(i, null, list);
            rows.add(row.stockTicker.getText() + " " + row.stockPurchaseTimes.getText());
        }
        assertEquals(List.of("MSFT 2 shares", "KO 3 shares", "AAPL 1 shares", "IBM 4 shares"), rows);
    }

    private static void touch(View view, long downTime, int action, float rawX, float rawY, int[] viewAt) {
        // The event is made with screen coordinates, then offset by the list's screen position,
        // because dispatchTouchEvent reads coordinates relative to the view.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.offsetLocation(-viewAt[0], -viewAt[1]);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool. Four frames then let the list react before
        // the next event.
        event.recycle();
        frames(4);
    }

    /**
     * The list's animations post themselves until the clock has moved on, so the clock moves a
     * frame at a go and only the tasks due by then run.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            // At most ten tasks run per frame, so a task that keeps posting itself for the current
            // time cannot hold the loop forever.
            for (int task = 0; task < 10; task++) {
                Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
                // A zero duration means nothing is scheduled. A task due after the current uptime
                // is left for a later frame.
                if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                    break;
                }
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    public void helpOpensOnceAfterTheFirstStockAndFromTheHeader() {
        TestHost.logIn(app);
        TestHost.hold(app, "AAPL", 1, 100.0);
        ActivityController<TutorialActivity> controller = buildActivity(TutorialActivity.class).setup();
        TutorialActivity activity = controller.get();
        // On the first build, with one stored stock, the help screen starts on its own.
        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FTEActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After pausing and resuming, every started intent is drained, and none may be a second
        // help screen.
        controller.pause().resume();
        pricedAdapter(activity, 1);
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        assertTrue(started.isEmpty());

        activity.findViewById(R.id.header_status).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        // Opening help from the header marks it with the reminder extra, which gives it the
        // reminder title.
        assertTrue(help.getBooleanExtra("reminder", false));
        FTEActivity fte = buildActivity(FTEActivity.class, help).setup().get();
        assertEquals(app.getString(R.string.fte_reminder_title), ((TextView) fte.findViewById(R.id.fte_title)).getText().toString());
        fte.findViewById(R.id.fte_close).performClick();
        assertTrue(fte.isFinishing());
        // Closing help finishes it and starts nothing further from the portfolio.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
