/*
 * Checks live prices over the web socket. With AAPL and KO held, the portfolio first loads its
 * rows over HTTP. The LeaderboardService started from the portfolio's own intent then opens
 * SocketService's stream, and a streamed KO quote must replace the row object. Further start
 * commands on the same controller, each with a new start id, send the net gain and then close the
 * socket.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Application;
import android.content.Intent;

import com.dorrevio.stock.market.simulator.adapters.StockAdapter;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.services.LeaderboardService;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;
import com.dorrevio.stock.market.simulator.views.StockItem;
import com.dorrevio.stock.market.simulator.ws.SocketService;
import com.mobeta.android.dslv.DragSortListView;

import org.java_websocket.client.WebSocketClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Robolectric.buildService;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveQuotesTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    /**
     * Buys on the server and seeds the same holding locally, both at 50.0, so the two sides agree.
     */
    private void hold(UserData user, String symbol, int quantity) {
        TestHost.trade(user, "buyStock", symbol, quantity, 50.0);
        TestHost.hold(app, symbol, quantity, 50.0);
    }

    @Test
    public void streamedQuotesReachTheListAndTheNetGainUntilTheSocketStops() {
        UserData user = TestHost.logIn(app);
        hold(user, "AAPL", 1);
        hold(user, "KO", 3);
        // The app starts anew: the stream the trades above opened is gone.
        TestHost.prepare();

        TutorialActivity activity = buildActivity(TutorialActivity.class).setup().get();
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.list);
        StockAdapter adapter = (StockAdapter) list.getInputAdapter();
        // Index 1 is KO; waiting for its name means the HTTP quote has filled the row, and that
        // object is kept to detect replacement.
        TestHost.waitFor(() -> adapter.getStocks().size() == 2 && adapter.getStocks().get(1).getName() != null);
        StockData fromHttp = adapter.getStocks().get(1);

        // The host starts the service the portfolio asks for; it opens the stream.
        Intent started = shadowOf(activity).getNextStartedService();
        // The service is built from the exact intent the activity asked to start, run with start
        // id 1.
        ServiceController<LeaderboardService> service = buildService(LeaderboardService.class, started).create().startCommand(0, 1);
        // An identity check: the wait ends only when the row holds a new StockData object, not
        // when fields change in place.
        TestHost.waitFor(() -> adapter.getStocks().get(1) != fromHttp);
        StockData streamed = adapter.getStocks().get(1);
        assertEquals("KO", streamed.getSymbol());
        StockItem row = (StockItem) adapter.getView(1, null, list);
        // The row must show the streamed price rounded to two decimals.
        assertEquals(NumberUtil.RoundTo2DecimalsString(streamed.getLastTradePriceOnly()), row.stockPrice.getText().toString());

        service.withIntent(new Intent(app, LeaderboardService.class).putExtra(LeaderboardService.SEND_NETGAIN, true)).startCommand(0, 2);
        // Polls the raw leaderboard JSON for an id that starts with the user's id followed by
        // "::".
        TestHost.waitFor(() -> TestHost.http("GET", "/account/v1/leaderboard", null).contains("\"" + user.getId() + "::"));

        // The client is captured first because STOP_SOCKET sets the static field to null at once,
        // while the connection closes later, as the final wait checks.
        WebSocketClient socket = SocketService._webSocket;
        service.withIntent(new Intent(app, LeaderboardService.class).putExtra(LeaderboardService.STOP_SOCKET, true)).startCommand(0, 3);
        assertNull(SocketService._webSocket);
        TestHost.waitFor(socket::isClosed);
    }
}
