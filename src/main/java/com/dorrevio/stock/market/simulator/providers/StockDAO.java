/*
 * Keeps the user's holdings in a local SQLite table named "stock". Each row holds one ticker,
 * stored upper-cased in stock_name, with its quantity, average price_bought and a floating
 * stock_order that sorts the list. Each method opens a writable database through a new
 * StockSQLiteHelper and closes it before returning, and methods that call one another each open
 * and close their own handle. Trades go through buyOrSellStock, position moves through
 * reorderStocks, and syncDb rewrites the table from a server portfolio. Orders start 50 apart and
 * narrow to midpoints as rows move, until normalize spaces them out again.
 */
package com.dorrevio.stock.market.simulator.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrevio.stock.market.simulator.api.types.PortfolioData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.utils.StockUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StockDAO {

    /**
     * Gap between orders. A new row sits 50 past the current maximum, a row moved to the top sits
     * 50 below the minimum, and normalize rewrites the orders as 0, 50, 100 and so on.
     */
    private static final double REORDER_STOCK_INTERVAL = 50.0;

    /**
     * Applies a trade by adding the incoming quantity to the held amount, so a negative quantity
     * reduces the holding. listenToStocks runs only when a row is inserted or deleted, not when a
     * quantity is merely updated.
     */
    public static void buyOrSellStock(Context context, StockData stock) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        // case when user already holds stock.
        StockData matchStock = getStock(context, stock.getSymbol());

        if (matchStock != null) {

            int newamount = stock.getQuantity() + matchStock.getQuantity();
            // Stays 0.0 when the incoming quantity is not positive, so a sale leaves price_bought
            // unchanged: selling 4 of 10 stores quantity 6 with the old average.
            double pricebought = 0.0;
            if (stock.getQuantity() > 0) {
                // The mean of the two prices weighted by quantity. Holding 10 at 20.0 and buying 5
                // at 30.0 stores 350.0 / 15 = 23.33.
                pricebought = (stock.getPriceBought() * stock.getQuantity()
                        + matchStock.getPriceBought() * matchStock.getQuantity()) / newamount;
            }

            // A total of zero or less removes the row: holding 5 and applying -5 deletes it rather
            // than storing 0.
            if (newamount > 0) {
                cv.put("quantity", newamount);
                if (pricebought > 0.0) {
                    cv.put("price_bought", pricebought);
                }

                String updateEntry = "stock_name= ?";
                // Matched on the upper-cased symbol, which is the same form written on insert.
                dataBase.update("stock", cv, updateEntry, new String[]{stock.getSymbol().toUpperCase()});
            } else {
                deleteDBEntry(context, matchStock.getSymbol());
                StockUtil.listenToStocks(context);
            }

        } else {

            // Case when the select stock is not in the users portfolio

            cv.put("stock_name", stock.getSymbol().toUpperCase());
            cv.put("quantity", stock.getQuantity());
            cv.put("price_bought", stock.getPriceBought());
            // A new holding goes to the end of the list: with a maximum order of 150 it gets 200.
            cv.put("stock_order", getMaxStockOrder(context) + REORDER_STOCK_INTERVAL);

            dataBase.insert("stock", null, cv);

            StockUtil.listenToStocks(context);
        }

        dataBase.close();
    }

    /**
     * Removes the row whose stored name equals the upper-cased symbol; with no match nothing is
     * deleted.
     */
    public static void deleteDBEntry(Context context, String symbol) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();

        String deleteEntry = "stock_name = ?";

        dataBase.delete("stock", deleteEntry, new String[]{symbol.toUpperCase()});

        dataBase.close();
    }

    /**
     * True when no row carries the upper-cased ticker.
     */
    public static boolean isEntryUnique(Context context, String ticker) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();

        String selectQuery = "SELECT  * FROM stock WHERE stock_name= ?";

        Cursor cursor = dataBase.rawQuery(selectQuery, new String[]{ticker.toUpperCase()});

        boolean result = cursor.getCount() == 0;

        cursor.close();
        dataBase.close();

        return result;
    }

    /**
     * Returns null when the ticker isn't held. Otherwise it returns the first matching row with
     * id, symbol, quantity and price filled but no order.
     */
    public static StockData getStock(Context context, String ticker) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();
        StockData matchStock = null;

        String selectQuery = "SELECT  * FROM stock WHERE stock_name= ?";
        Cursor cursor = dataBase.rawQuery(selectQuery, new String[]{ticker.toUpperCase()});

        if (cursor.moveToFirst()) {
            matchStock = new StockData();
            matchStock.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            matchStock.setSymbol(cursor.getString(cursor.getColumnIndex("stock_name")));
            matchStock.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
            matchStock.setPriceBought(cursor.getDouble(cursor.getColumnIndex("price_bought")));
        }

        cursor.close();
        dataBase.close();

        return matchStock;
    }

    /**
     * True when the stock table holds no rows at all.
     */
    public static boolean isTableEmpty(Context context) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();

        String[] tableColumns = new String[]{
                "_id",
                "stock_name",
                "quantity",
                "price_bought"
        };

        Cursor cursor;

        cursor = dataBase.query(
                "stock",
                tableColumns, null, null, null, null, null
        );
        cursor.moveToFirst();
        int size = cursor.getCount();
        cursor.close();
        dataBase.close();

        return size == 0;
    }

    /**
     * Returns every holding sorted ascending by stock_order; the positions in reorderStocks are
     * indexes into this list.
     */
    public static List<StockData> getData(Context context) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();

        List<StockData> stockList = new ArrayList<>();

        String[] tableColumns = new String[]{
                "_id",
                "stock_name",
                "quantity",
                "price_bought",
                "stock_order"
        };
        Cursor cursor;

        cursor = dataBase.query(
                "stock",
                tableColumns, null, null, null, null, "stock_order");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            StockData stockData = new StockData();
            stockData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            stockData.setSymbol(cursor.getString(cursor.getColumnIndex("stock_name")));
            stockData.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
            stockData.setPriceBought(cursor.getDouble(cursor.getColumnIndex("price_bought")));
            // Orders are read back with their fraction. Two rows with equal orders make
            // reorderStocks call normalize().
            stockData.setOrder(cursor.getDouble(cursor.getColumnIndex("stock_order")));
            stockList.add(stockData);
            cursor.moveToNext();
        }
        cursor.close();
        dataBase.close();

        return stockList;
    }

    /**
     * Joins every stored name in stock_order order with commas, so rows ABC then XYZ give
     * "ABC,XYZ".
     */
    public static String getMasterStockNames(Context context) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();

        String[] tableColumns = new String[]{
                "_id",
                "stock_name",
                "stock_order"
        };
        Cursor cursor;

        cursor = dataBase.query(
                "stock",
                tableColumns, null, null, null, null, "stock_order");
        cursor.moveToFirst();
        String[] arr = new String[cursor.getCount()];

        int i = 0;
        while (!cursor.isAfterLast()) {

            String stock = cursor.getString(cursor.getColumnIndex("stock_name"));

            arr[i] = stock;

            cursor.moveToNext();
            i++;
        }

        cursor.close();
        dataBase.close();

        return TextUtils.join(",", arr);
    }

    /**
     * Moves the row at oldPosition in getData's list to newPosition by giving it a new
     * stock_order. Both positions index that list, and every other row keeps its order.
     */
    public static void reorderStocks(Context context, int oldPosition, int newPosition) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();

        List<StockData> stockList = getData(context);

        StockData stock = stockList.get(oldPosition);

        // Neighbours are indexes in the list before the move. Moving down, the moved row sits
        // above and drops out, so the new neighbours are newPosition and newPosition + 1: with
        // orders 0, 50, 100, 150, moving index 0 to 2 picks 100 and 150. Moving up, they are
        // newPosition - 1 and newPosition: moving index 3 to 1 picks 0 and 50.
        int stockAhead = newPosition - 1;
        if (oldPosition < newPosition) {
            stockAhead = newPosition;
        }
        int stockBehind = newPosition;
        if (oldPosition < newPosition) {
            stockBehind = newPosition + 1;
        }

        double order;
        // The ends take no midpoint: position 0 gets the minimum minus 50, and the last index gets
        // the maximum plus 50.
        if (newPosition == 0) {

            order = getMinStockOrder(context) - REORDER_STOCK_INTERVAL;
        } else if (newPosition == stockList.size() - 1) {

            order = getMaxStockOrder(context) + REORDER_STOCK_INTERVAL;
        } else {

            // Place the stock halfway between its new neighbours
            order = (stockList.get(stockBehind).getOrder() - stockList.get(stockAhead).getOrder()) / 2.0;

            // A zero half-gap means the neighbours share an order. In that case every order is
            // rewritten, the list is read again and the plain midpoint of the new values is taken.
            // Otherwise the half-gap is added to the front neighbour: 100 and 150 give 25, then
            // 125, which sorts the row into index 2.
            if (order == 0.0) {
                normalize(context);
                stockList = getData(context);
                order = (stockList.get(stockBehind).getOrder() + stockList.get(stockAhead).getOrder()) / 2.0;
            } else {
                order = order + stockList.get(stockAhead).getOrder();
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("stock_order", order);

        String updateOrder = "stock_name= ?";
        // Only the moved row is written.
        dataBase.update("stock", cv, updateOrder, new String[]{stock.getSymbol().toUpperCase()});

        dataBase.close();
    }

    /**
     * Rewrites each row's order to its index times 50, following getData's sort; rows that tie
     * keep whatever relative order the query returned.
     */
    private static void normalize(Context context) {

        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase dataBase = mHelper.getWritableDatabase();
        List<StockData> stockList = getData(context);
        for (int i = 0; i < stockList.size(); i++) {
            StockData stock = stockList.get(i);

            ContentValues cv = new ContentValues();
            cv.put("stock_order", i * REORDER_STOCK_INTERVAL);

            String updateOrder = "stock_name= ?";
            dataBase.update("stock", cv, updateOrder, new String[]{stock.getSymbol().toUpperCase()});

        }

        dataBase.close();
    }

    /**
     * Largest stored order, used to place a row after the last one.
     */
    private static double getMaxStockOrder(Context context) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        double maxValue = 0.0;
        String MY_QUERY = "SELECT MAX(stock_order) AS HighestOrder FROM stock";
        Cursor cur = db.rawQuery(MY_QUERY, null);
        if (cur.moveToFirst()) {
            maxValue = cur.getDouble(cur.getColumnIndex("HighestOrder"));
        }
        cur.close();
        db.close();

        return maxValue;
    }

    /**
     * Smallest stored order, used to place a row before the first one.
     */
    private static double getMinStockOrder(Context context) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        double value = 0.0;
        String MY_QUERY = "SELECT MIN(stock_order) AS LowestOrder FROM stock";
        Cursor cur = db.rawQuery(MY_QUERY, null);
        if (cur.moveToFirst()) {
            value = cur.getDouble(cur.getColumnIndex("LowestOrder"));
        }
        cur.close();
        db.close();

        return value;
    }

    /**
     * Makes the table match the server portfolio and returns true if any row was inserted, updated
     * or deleted.
     */
    public static boolean syncDb(Context context, PortfolioData[] portfolioData) {
        StockSQLiteHelper mHelper = new StockSQLiteHelper(context);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        boolean dbDirty = false;

        HashSet<String> hash = new HashSet<>();

        for (PortfolioData aPortfolio : portfolioData) {

            // Server tickers are upper-cased, as the stored names are, before they are compared below.
            hash.add(aPortfolio.getTicker().toUpperCase());

            String selectQuery = "SELECT  * FROM stock WHERE stock_name= ?";

            // Matches on name, price and amount together, with the two numbers written into the
            // SQL text; an exact match means the row already agrees with the server.
            String checkalldata = "SELECT  * FROM stock WHERE stock_name= ?"
                    + " AND price_bought= " + aPortfolio.getAveragePrice()
                    + " AND quantity = " + aPortfolio.getAmount();

            String[] tickerArgs = new String[]{aPortfolio.getTicker().toUpperCase()};
            Cursor cursor = db.rawQuery(selectQuery, tickerArgs);
            Cursor alldata = db.rawQuery(checkalldata, tickerArgs);

            // The row exists but differs: quantity and price_bought are overwritten with the
            // server values and stock_order is kept.
            if (cursor.getCount() > 0) {
                if (alldata.getCount() == 0) {
                    dbDirty = true;
                    // If we made it here then there's an issue with one of these values
                    ContentValues cv = new ContentValues();
                    cv.put("quantity", aPortfolio.getAmount());
                    cv.put("price_bought", aPortfolio.getAveragePrice());

                    String updateEntry = "stock_name= ?";
                    db.update("stock", cv, updateEntry, tickerArgs);
                }
            } else {
                dbDirty = true;
                // Database does not have stock from the server so we need to add the stock to the DB
                ContentValues cv = new ContentValues();
                cv.put("stock_name", aPortfolio.getTicker().toUpperCase());
                cv.put("quantity", aPortfolio.getAmount());
                cv.put("price_bought", aPortfolio.getAveragePrice());
                // Missing rows are appended one at a time, each after the current maximum, so
                // three new tickers get max+50, max+100 and max+150.
                cv.put("stock_order", getMaxStockOrder(context) + REORDER_STOCK_INTERVAL);

                db.insert("stock", null, cv);

            }

            cursor.close();
            alldata.close();
        }

        // Second pass: every local row whose name is absent from the server set is deleted, so an
        // empty server array empties the table.
        List<StockData> stockDataList = getData(context);

        for (StockData stock : stockDataList) {
            if (!hash.contains(stock.getSymbol())) {
                dbDirty = true;
                deleteDBEntry(context, stock.getSymbol());
            }
        }
        db.close();
        return dbDirty;
    }

}
