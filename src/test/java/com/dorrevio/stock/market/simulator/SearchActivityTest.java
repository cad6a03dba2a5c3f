/*
 * Tests the search screen against the stub server with a logged-in player. They cover the balance
 * header, the results list that follows each edit of the query, the clear button, an Enter key
 * that ends the query, and a tap on a result, which starts DetailActivity with the tapped symbol.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.adapters.SearchAdapter;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    @Test
    public void typingListsServerMatchesAndATapOpensTheDetail() {
        // The stored user's bank, rounded to two decimals and put into account_balance_value, is
        // the expected header text.
        UserData user = TestHost.logIn(app);
        SearchActivity activity = buildActivity(SearchActivity.class).setup().get();
        assertEquals(app.getString(R.string.account_balance_value, NumberUtil.RoundTo2DecimalsString(user.getBank())),
                ((TextView) activity.findViewById(R.id.balance_value)).getText().toString());
        EditText search = (EditText) activity.findViewById(R.id.stock_search);
        ListView results = (ListView) activity.findViewById(R.id.search_listview);
        SearchAdapter adapter = (SearchAdapter) results.getAdapter();

        // Each edit sends a search, and the list shows the answer handled last; one edit at a time
        // has one answer in flight.
        search.setText("micro");
        // Results arrive on a callback, so the test waits for the count; for "micro" the stub
        // server is expected to answer with MSFT alone.
        TestHost.waitFor(() -> adapter.getCount() == 1);
        assertEquals("MSFT", adapter.getStock(0).getSymbol());

        activity.findViewById(R.id.clear_text).performClick();
        assertEquals("", search.getText().toString());
        // The field clears at once, but the list empties only once the answer for the empty query
        // has been handled.
        TestHost.waitFor(() -> adapter.getCount() == 0);

        // Enter ends the query: the newline is taken out again.
        search.setText("apple\n");
        assertEquals("apple", search.getText().toString());
        TestHost.waitFor(() -> adapter.getCount() == 1);
        // Position 0 is the single AAPL match, whose symbol must reach the detail screen as the
        // stockSymbol extra.
        shadowOf(results).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("AAPL", detail.getStringExtra("stockSymbol"));
    }
}
