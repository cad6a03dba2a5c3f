/*
 * Robolectric tests drive the buy and sell modal from end to end. Each test logs in through
 * TestHost (or doesn't), gets a quote, and launches the modal with the extras the detail screen
 * sends. It then types a quantity, presses the single action button, and checks the local tables
 * (StockDAO, UserDAO), the server's portfolio and bank over HTTP, and the toast or the next
 * screen. The "stub.market" system property decides whether the modal sees the market as open.
 * Server effects are polled with TestHost.waitFor, while local tables are asserted straight after
 * the click.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.api.types.PortfolioData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.services.LeaderboardService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddstockModalActivityTest {

    /**
     * The Application from TestHost.prepare, used as the Context for intents, string resources and
     * both DAOs.
     */
    private Application app;

    @Before
    public void setUp() {
        // The market is forced open so that buying and selling are allowed unless a test overrides
        // the property.
        app = TestHost.prepare();
        System.setProperty("stub.market", "open");
    }

    @After
    public void tearDown() {
        // The property is cleared rather than reset to "open", so other test classes in the same
        // JVM see it unset.
        System.clearProperty("stub.market");
    }

    /**
     * The modal as the detail screen opens it, once it has loaded.
     */
    private AddstockModalActivity open(StockData stock, boolean buy) {
        // The modal gets the stock twice: as a symbol extra and as a one-element parcelable list
        // under "stock", the same pair DetailActivityTest expects the detail screen to send.
        ArrayList<StockData> extra = new ArrayList<>();
        extra.add(stock);
        Intent intent = new Intent(app, AddstockModalActivity.class)
                .putExtra("stockSymbol", stock.getSymbol())
                .putExtra("BuySellStock", buy)
                .putParcelableArrayListExtra("stock", extra);
        // setup() takes the activity through create, start and resume. The action button becomes
        // visible only once the modal has loaded, so reading its title or clicking it earlier
        // would hit the loading state.
        AddstockModalActivity activity = buildActivity(AddstockModalActivity.class, intent).setup().get();
        TestHost.waitFor(() -> activity.findViewById(R.id.buy_stock).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(AddstockModalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the user's holdings from the server and returns the amount for the ticker, or 0 when
     * no entry matches. A sold-out position and one never bought both read as 0, which is what the
     * full-sell check polls for.
     */
    private static int serverAmount(UserData user, String ticker) {
        for (PortfolioData holding : new Gson().fromJson(TestHost.http("GET", "/stocks/v1/portfolio/" + user.getId(), null), PortfolioData[].class)) {
            if (holding.getTicker().equals(ticker)) {
                return holding.getAmount();
            }
        }
        return 0;
    }

    /**
     * The same button carries out a buy or a sell; the direction was fixed by the BuySellStock
     * extra when the modal opened.
     */
    private void trade(AddstockModalActivity activity, String quantity) {
        ((EditText) activity.findViewById(R.id.balance_value)).setText(quantity);
        activity.findViewById(R.id.buy_stock).performClick();
    }

    /**
     * Buying 3 shares must lower the bank by 3 × price on both sides (a bank of 1000 at 150 a
     * share ends at 550). Afterwards the modal toasts and returns to TutorialActivity with
     * CLEAR_TOP, so an existing portfolio screen is brought back rather than a new one stacked on
     * it.
     */
    @Test
    public void buyGoesToServerAndTablesLowersBankAndReturnsToPortfolio() {
        UserData user = TestHost.logIn(app);
        StockData stock = TestHost.quote("AAPL");
        double price = stock.getLastTradePriceOnly();
        AddstockModalActivity activity = open(stock, true);

        trade(activity, "3");

        assertEquals(3, StockDAO.getStock(app, "AAPL").getQuantity());
        assertEquals(price, StockDAO.getStock(app, "AAPL").getPriceBought(), 0.0);
        assertEquals(user.getBank() - 3 * price, UserDAO.getData(app).getBank(), 0.01);
        // Unlike the local rows above, the server amount is polled; the test expects it to land
        // some time after the click.
        TestHost.waitFor(() -> serverAmount(user, "AAPL") == 3);
        assertEquals(user.getBank() - 3 * price, TestHost.serverBank(user), 0.01);
        assertEquals(app.getString(R.string.bought_stock_title, "AAPL"), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * A 5-share MSFT position is seeded on both sides first. The server trade comes first, then
     * the server's resulting bank is copied into the local user row, then the local holding is
     * added, so both sides agree before the modal opens.
     */
    @Test
    public void sellRaisesBankKeepsTheRestAndRemovesTheRowWhenNoneIsLeft() {
        UserData user = TestHost.logIn(app);
        StockData stock = TestHost.quote("MSFT");
        double price = stock.getLastTradePriceOnly();
        TestHost.trade(user, "buyStock", "MSFT", 5, price);
        double bank = TestHost.serverBank(user);
        UserData stored = UserDAO.getData(app);
        stored.setBank(bank);
        UserDAO.syncDb(app, stored);
        TestHost.hold(app, "MSFT", 5, price);

        AddstockModalActivity activity = open(stock, false);
        // When selling, the seek bar's maximum is the number of shares held rather than what the
        // bank can pay for.
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.balance_seekbar)).getMax());
        // Selling 2 of 5 leaves 3 locally and adds 2 × price to the bank.
        trade(activity, "2");
        assertEquals(3, StockDAO.getStock(app, "MSFT").getQuantity());
        assertEquals(bank + 2 * price, UserDAO.getData(app).getBank(), 0.01);
        TestHost.waitFor(() -> serverAmount(user, "MSFT") == 3);

        // A freshly opened modal reads the reduced holding of 3. Selling all 3 must delete the
        // local row (getStock returns null) and leave the server bank up by 5 × price in total.
        trade(open(stock, false), "3");
        assertNull(StockDAO.getStock(app, "MSFT"));
        TestHost.waitFor(() -> serverAmount(user, "MSFT") == 0);
        assertEquals(bank + 5 * price, TestHost.serverBank(user), 0.01);
    }

    @Test
    public void quantityIsBoundedByTheBankAndNeedsAValue() {
        TestHost.logIn(app);
        StockData stock = TestHost.quote("AAPL");
        AddstockModalActivity activity = open(stock, true);
        EditText quantity = (EditText) activity.findViewById(R.id.balance_value);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.balance_seekbar);
        // On a buy, the maximum is the whole number of shares the bank can pay for; the cast
        // truncates, so a bank of 1000 at 150 gives 6.
        int most = (int) (UserDAO.getData(app).getBank() / stock.getLastTradePriceOnly());
        assertEquals(most, seekBar.getMax());

        // Moving the seek bar writes its progress into the quantity field.
        seekBar.setProgress(4);
        assertEquals("4", quantity.getText().toString());
        // An emptied field moves the seek bar to 0, which writes "0" back.
        quantity.setText("");
        assertEquals("0", quantity.getText().toString());
        assertFalse(activity.findViewById(R.id.buy_stock).isEnabled());
        // A value above the maximum is rejected by clearing the field, not clamped. Exactly the
        // maximum moves the seek bar there and enables the button.
        quantity.setText(String.valueOf(most + 1));
        assertEquals("", quantity.getText().toString());
        quantity.setText(String.valueOf(most));
        assertEquals(most, seekBar.getProgress());
        assertTrue(activity.findViewById(R.id.buy_stock).isEnabled());
    }

    /**
     * With the bank set to 1.0, which the test expects to be below one share's price, the buy
     * modal shows the insufficient-funds title. Its button then opens BankActivity instead of
     * trading, so the stock table stays empty.
     */
    @Test
    public void tooLittleMoneyOpensTheBankWhenBuyingOnly() {
        TestHost.logIn(app);
        UserData poor = UserDAO.getData(app);
        poor.setBank(1.0);
        UserDAO.syncDb(app, poor);
        AddstockModalActivity activity = open(TestHost.quote("AAPL"), true);

        assertEquals(app.getString(R.string.insufficient_funds_title), text(activity, R.id.buy_stock_title));
        assertEquals(app.getString(R.string.buy_more_funds), text(activity, R.id.buy_stock));
        activity.findViewById(R.id.buy_stock).performClick();
        assertEquals(BankActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StockDAO.isTableEmpty(app));
        // Selling needs no money, so an emptied quantity disables the button.
        TestHost.hold(app, "AAPL", 2, 1.0);
        AddstockModalActivity sell = open(TestHost.quote("AAPL"), false);
        ((EditText) sell.findViewById(R.id.balance_value)).setText("");
        assertFalse(sell.findViewById(R.id.buy_stock).isEnabled());
    }

    @Test
    public void closedMarketSaysSoAndTradesNothing() {
        // Overrides the open market set in setUp. With it shut, the modal shows the closed title
        // and error text, and its button only finishes the activity without writing a stock row.
        System.setProperty("stub.market", "shut");
        TestHost.logIn(app);
        AddstockModalActivity activity = open(TestHost.quote("AAPL"), true);

        assertEquals(app.getString(R.string.market_closed_title), text(activity, R.id.buy_stock_title));
        assertEquals(app.getString(R.string.market_closer_error), text(activity, R.id.insufficient_funds_text));
        activity.findViewById(R.id.buy_stock).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(StockDAO.isTableEmpty(app));
    }

    @Test
    public void loggedOutAsksToLogIn() {
        // No logIn here, so no user is stored. The modal offers a login button, and clicking it
        // both sends LeaderboardService the STOP_SOCKET extra and starts LoginActivity.
        AddstockModalActivity activity = open(TestHost.quote("AAPL"), true);

        assertEquals(app.getString(R.string.logged_out), text(activity, R.id.buy_stock_title));
        assertEquals(app.getString(R.string.login), text(activity, R.id.buy_stock));
        activity.findViewById(R.id.buy_stock).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LeaderboardService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra(LeaderboardService.STOP_SOCKET, false));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
