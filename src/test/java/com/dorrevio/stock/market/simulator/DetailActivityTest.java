/*
 * Tests the stock detail screen, opened with only a "stockSymbol" extra. The main test holds 4
 * AAPL and fetches the news the screen will show from the server. It then checks the chart, name,
 * price rows, news row click, held quantity and the sell button's intent. A stock not held must
 * offer only buy. The last test checks the news row's relative time under a German default locale.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.adapters.DetailAdapter;
import com.dorrevio.stock.market.simulator.api.types.NewsData;
import com.dorrevio.stock.market.simulator.api.types.NewsEntry;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;
import com.dorrevio.stock.market.simulator.views.StockItem;
import com.dorrevio.stock.market.simulator.views.StockNews;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    private DetailActivity open(String symbol) {
        Intent intent = new Intent(app, DetailActivity.class).putExtra("stockSymbol", symbol);
        return buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameChartPricesNewsAndTradeButtons() {
        TestHost.logIn(app);
        TestHost.hold(app, "AAPL", 4, 100.0);
        NewsData news = new Gson().fromJson(TestHost.http("GET", "/stocks/v1/news/AAPL", null), NewsData.class);

        DetailActivity activity = open("AAPL");
        ListView list = (ListView) activity.findViewById(R.id.detail_list);
        DetailAdapter adapter = (DetailAdapter) list.getAdapter();
        // Rows 0 to 6 are the graph and price details and news starts at row 7, so the count is 7
        // plus the entries. The header ticker is awaited too, because the quantity assert below
        // reads the header.
        TestHost.waitFor(() -> adapter.getCount() == 7 + news.getEntries().size()
                && !((StockItem) activity.findViewById(R.id.stock_item)).stockTicker.getText().toString().isEmpty());

        View graph = adapter.getView(0, null, list);
        ImageView chart = (ImageView) graph.findViewById(R.id.stock_graph);
        // The chart image is polled separately, since the row can exist before its drawable is
        // set.
        TestHost.waitFor(() -> chart.getDrawable() != null);
        assertEquals("Apple Inc.", text(graph, R.id.stock_name));
        StockData quote = TestHost.quote("AAPL");
        View previousClose = adapter.getView(1, null, list);
        assertEquals(app.getString(R.string.previous_close), text(previousClose, R.id.detail_title));
        // The quote holds previous close as a string; it is parsed and rounded to two decimals to
        // match the row.
        assertEquals(NumberUtil.RoundTo2DecimalsString(Double.parseDouble(quote.getPreviousClose())), text(previousClose, R.id.detail_value));
        assertEquals(app.getString(R.string.days_high), text(adapter.getView(4, null, list), R.id.detail_title));
        assertEquals(app.getString(R.string.quantity, "4"), text(activity.findViewById(R.id.stock_item), R.id.stock_purchase_times));

        View newsRow = adapter.getView(7, null, list);
        assertEquals(news.getEntries().get(0).getTitle(), text(newsRow, R.id.stock_info_title));
        // The link line starts with the article URL's host and " - "; the relative time after it
        // is checked in the last test.
        assertTrue(text(newsRow, R.id.stock_info_link).startsWith(Uri.parse(news.getEntries().get(0).getLink()).getHost() + " - "));
        newsRow.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(news.getEntries().get(0).getLink(), browser.getDataString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.sell).getVisibility());
        activity.findViewById(R.id.sell).performClick();
        Intent sell = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddstockModalActivity.class.getName(), sell.getComponent().getClassName());
        // The default of true makes a missing extra fail the check, as does the false default in
        // the buy test below.
        assertEquals(false, sell.getBooleanExtra("BuySellStock", true));
        ArrayList<StockData> stock = sell.getParcelableArrayListExtra("stock");
        assertEquals("AAPL", stock.get(0).getSymbol());
    }

    @Test
    public void aStockNotHeldOffersOnlyBuyAndHidesThePosition() {
        TestHost.logIn(app);
        DetailActivity activity = open("KO");
        StockItem item = (StockItem) activity.findViewById(R.id.stock_item);
        TestHost.waitFor(() -> "KO".equals(item.stockTicker.getText().toString()));

        // A stock not held hides the sell button and the header's quantity line.
        assertEquals(View.GONE, activity.findViewById(R.id.sell).getVisibility());
        assertEquals(View.GONE, item.stockPurchaseTimes.getVisibility());
        activity.findViewById(R.id.buy).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertTrue(buy.getBooleanExtra("BuySellStock", false));
        assertEquals("KO", buy.getStringExtra("stockSymbol"));
    }

    @Test
    public void newsRowReadsEnglishDatesInAnyLanguageAndADateAheadOfTheClock() {
        Locale locale = Locale.getDefault();
        // Under a German default locale the row must still parse English day and month names. The
        // date is formatted with Locale.US one minute ahead of the clock and must read "0 minutes
        // ago", not a negative count. The locale is restored in finally so later tests keep the
        // original default.
        Locale.setDefault(Locale.GERMANY);
        try {
            String soon = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(ZonedDateTime.now().plusMinutes(1));
            StockNews row = new StockNews(app);
            row.setStockNewsData(new Gson().fromJson("{\"title\":\"Up\",\"link\":\"http://news.test/a\",\"publishedDate\":\"" + soon + "\"}", NewsEntry.class));
            assertEquals("news.test - 0 minutes ago", text(row, R.id.stock_info_link));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
