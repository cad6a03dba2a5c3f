/*
 * Defines the local "stock" SQLite table and creates it on first open; each row holds a holding's
 * name, purchase price, quantity and an ordering value. The public column-name constants let other
 * code build queries against the same schema.
 */
package com.dorrevio.stock.market.simulator.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StockSQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "stock_db";

    public static final String TABLE_NAME = "stock";

    public static final String ID = "_id";

    public static final String STOCK_KEY = "stock_name";

    public static final String PRICE_BOUGHT_KEY = "price_bought";

    public static final String QUANTITY_KEY = "quantity";

    public static final String STOCK_ORDER_KEY = "stock_order";

    public StockSQLiteHelper(Context context) {
        // Schema version 1; raising this number makes the framework call onUpgrade on the next
        // open.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_NAME
                + "(" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + STOCK_KEY
                + " TEXT NOT NULL,"
                + PRICE_BOUGHT_KEY
                + " REAL,"
                + QUANTITY_KEY
                + " INTEGER,"
                + STOCK_ORDER_KEY
                + " REAL"
                + ");";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored holding: the table is dropped and then rebuilt empty by
        // onCreate.
        String query = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(query);
        onCreate(db);
    }
}
