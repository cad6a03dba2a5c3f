/*
 * Tests StockDAO on Robolectric's SQLite. Buys insert new symbols last and average the price into
 * a held stock, while sells keep the price and delete the row at zero. Reordering gives a moved
 * row a stock_order value between its new neighbours, or 50 beyond the end it moves to, and
 * respaces rows when the neighbours are tied. syncDb makes the table match a server portfolio and
 * returns whether anything changed. New rows get orders 50 apart, starting at 50, which the
 * expected numbers below rely on.
 */
package com.dorrevio.stock.market.simulator.providers;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dorrevio.stock.market.simulator.TestHost;
import com.dorrevio.stock.market.simulator.api.types.PortfolioData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StockDAOTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    @Test
    public void buyInsertsNewStockLastAndAveragesPriceByQuantityIntoHeldStock() {
        TestHost.hold(app, "AAPL", 10, 20.0);
        TestHost.hold(app, "MSFT", 1, 5.0);
        TestHost.hold(app, "tsla", 2, 8.0);
        // The second AAPL buy averages by quantity: (10 × 20 + 5 × 30) / 15 = 350 / 15. The
        // lowercase "tsla" is stored as TSLA, the third row, with order 150.
        TestHost.hold(app, "AAPL", 5, 30.0);

        assertEquals("AAPL,MSFT,TSLA", StockDAO.getMasterStockNames(app));
        assertEquals(150, StockDAO.getData(app).get(2).getOrder(), 0.0);
        StockData held = StockDAO.getStock(app, "AAPL");
        assertEquals(15, held.getQuantity());
        assertEquals(350.0 / 15, held.getPriceBought(), 1e-9);
    }

    @Test
    public void sellKeepsStoredPriceAndSellingEverythingDeletesRow() {
        TestHost.hold(app, "AAPL", 10, 20.0);

        // Selling 4 at 99 lowers the quantity to 6 and leaves the bought price at 20. Selling the
        // remaining 6 removes the row, leaving the table empty.
        TestHost.hold(app, "AAPL", -4, 99.0);
        assertEquals(6, StockDAO.getStock(app, "AAPL").getQuantity());
        assertEquals(20.0, StockDAO.getStock(app, "AAPL").getPriceBought(), 0.0);

        TestHost.hold(app, "AAPL", -6, 99.0);
        assertNull(StockDAO.getStock(app, "AAPL"));
        assertTrue(StockDAO.isTableEmpty(app));
    }

    @Test
    public void reorderIntoMiddlePlacesRowBetweenNewNeighbours() {
        holdings("A", "B", "C", "D", "E");

        // A–E hold orders 50 to 250. B moves between D (200) and E (250), giving it 225. Moving it
        // back between A (50) and C (150) gives 100.
        StockDAO.reorderStocks(app, 1, 3);
        assertEquals("A,C,D,B,E", StockDAO.getMasterStockNames(app));
        assertEquals(225, StockDAO.getData(app).get(3).getOrder(), 0.0);

        StockDAO.reorderStocks(app, 3, 1);
        assertEquals("A,B,C,D,E", StockDAO.getMasterStockNames(app));
        assertEquals(100, StockDAO.getData(app).get(1).getOrder(), 0.0);
    }

    @Test
    public void reorderToEitherEndGoesFiftyPastMinimumOrMaximum() {
        holdings("A", "B", "C", "D", "E");

        // C moves to the front at the minimum minus 50, 50 − 50 = 0. It then moves to the end at
        // the maximum plus 50, 250 + 50 = 300.
        StockDAO.reorderStocks(app, 2, 0);
        assertEquals("C,A,B,D,E", StockDAO.getMasterStockNames(app));
        assertEquals(0, StockDAO.getData(app).get(0).getOrder(), 0.0);

        StockDAO.reorderStocks(app, 0, 4);
        assertEquals("A,B,D,E,C", StockDAO.getMasterStockNames(app));
        assertEquals(300, StockDAO.getData(app).get(4).getOrder(), 0.0);
    }

    @Test
    public void reorderBetweenEqualOrdersRespacesRowsAndBetweenCloseOnesKeepsTheFraction() {
        holdings("A", "B", "C", "D");
        // The helper's database is opened directly to force orders the DAO would not produce
        // itself: A at 0, and B and C tied at 50.
        SQLiteDatabase db = new StockSQLiteHelper(app).getWritableDatabase();
        db.execSQL("UPDATE stock SET stock_order = 0 WHERE stock_name = 'A'");
        db.execSQL("UPDATE stock SET stock_order = 50 WHERE stock_name IN ('B', 'C')");

        // D moves between the tied B and C. The result 0, 50, 75, 100 puts B and C 50 apart and D
        // midway between them.
        StockDAO.reorderStocks(app, 3, 2);

        assertEquals("A,B,D,C", StockDAO.getMasterStockNames(app));
        List<Double> orders = new ArrayList<>();
        for (StockData stock : StockDAO.getData(app)) {
            orders.add(stock.getOrder());
        }
        assertEquals(List.of(0.0, 50.0, 75.0, 100.0), orders);

        db.execSQL("UPDATE stock SET stock_order = 50.9 WHERE stock_name = 'D'");
        db.execSQL("UPDATE stock SET stock_order = 51 WHERE stock_name = 'C'");
        db.close();
        // B moves between D (50.9) and C (51). The midpoint 50.95 has to be kept as a fraction for
        // B to sort between them.
        StockDAO.reorderStocks(app, 1, 2);
        assertEquals("A,D,B,C", StockDAO.getMasterStockNames(app));
    }

    @Test
    public void syncDbDeletesUpdatesAndInsertsRowsToMatchServerReportingEach() {
        TestHost.hold(app, "AAPL", 3, 10.5);
        TestHost.hold(app, "MSFT", 2, 20.0);
        TestHost.hold(app, "TSLA", 4, 7.25);
        TestHost.hold(app, "IBM", 1, 30.0);
        String aapl = "{\"ticker\":\"AAPL\",\"amount\":3,\"averagePrice\":10.5},";

        // IBM is missing from the server's list, so its row is deleted and syncDb reports a
        // change.
        assertTrue(StockDAO.syncDb(app, portfolio("[" + aapl + "{\"ticker\":\"MSFT\",\"amount\":2,\"averagePrice\":20.0},"
                + "{\"ticker\":\"TSLA\",\"amount\":4,\"averagePrice\":7.25}]")));
        assertEquals("AAPL,MSFT,TSLA", StockDAO.getMasterStockNames(app));

        // MSFT's price and TSLA's quantity are updated from the server, which again counts as a
        // change.
        assertTrue(StockDAO.syncDb(app, portfolio("[" + aapl + "{\"ticker\":\"MSFT\",\"amount\":2,\"averagePrice\":21.0},"
                + "{\"ticker\":\"TSLA\",\"amount\":5,\"averagePrice\":7.25}]")));
        assertEquals(21.0, StockDAO.getStock(app, "MSFT").getPriceBought(), 0.0);
        assertEquals(5, StockDAO.getStock(app, "TSLA").getQuantity());

        assertTrue(StockDAO.syncDb(app, portfolio("[" + aapl + "{\"ticker\":\"MSFT\",\"amount\":2,\"averagePrice\":21.0},"
                + "{\"ticker\":\"TSLA\",\"amount\":5,\"averagePrice\":7.25},"
                + "{\"ticker\":\"GOOG\",\"amount\":6,\"averagePrice\":40.0}]")));
        // GOOG is inserted last with the server's amount and price. With AAPL, MSFT and TSLA at
        // 50, 100 and 150, its order is 200.
        assertEquals("AAPL,MSFT,TSLA,GOOG", StockDAO.getMasterStockNames(app));
        assertEquals(6, StockDAO.getStock(app, "GOOG").getQuantity());
        assertEquals(40.0, StockDAO.getStock(app, "GOOG").getPriceBought(), 0.0);
        assertEquals(200, StockDAO.getData(app).get(3).getOrder(), 0.0);
    }

    @Test
    public void syncDbReturnsFalseAndKeepsRowsWhenTableMatchesServer() {
        TestHost.hold(app, "AAPL", 3, 10.5);
        TestHost.hold(app, "MSFT", 2, 33.33);

        // The server's "msft" matches the stored MSFT, and every amount and price is equal, so
        // nothing is written and false comes back.
        assertFalse(StockDAO.syncDb(app, portfolio("[{\"ticker\":\"AAPL\",\"amount\":3,\"averagePrice\":10.5},"
                + "{\"ticker\":\"msft\",\"amount\":2,\"averagePrice\":33.33}]")));

        assertEquals("AAPL,MSFT", StockDAO.getMasterStockNames(app));
        assertEquals(33.33, StockDAO.getStock(app, "MSFT").getPriceBought(), 0.0);
    }

    private void holdings(String... symbols) {
        for (String symbol : symbols) {
            TestHost.hold(app, symbol, 1, 1.0);
        }
    }

    private static PortfolioData[] portfolio(String json) {
        return new Gson().fromJson(json, PortfolioData[].class);
    }
}
