/*
 * Opens the user_db database at schema version 1 and creates the user table with five columns
 * named by the public constants. Those constants are shared by table creation and by the queries
 * of UserDAO, so renaming one changes both. Any version change drops and recreates the table.
 */
package com.dorrevio.stock.market.simulator.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the logged-in player: one row, read and written by UserDAO through the column names
 * below.
 */
public class UserSQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "user_db";

    public static final String TABLE_NAME = "user";

    public static final String API_KEY = "api_key";

    public static final String UID = "uid";

    public static final String PERSON_NAME = "person_name";

    public static final String BANK = "bank";

    public static final String RANK = "rank";

    public UserSQLiteHelper(Context context) {
        // Raising this version number makes onUpgrade run, which discards the stored player.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Bank is REAL and rank INTEGER, the rest TEXT; there is no key or constraint, so nothing
        // here limits the table to one row.
        String query = "CREATE TABLE " + TABLE_NAME
                + "(" + API_KEY
                + " TEXT, "
                + UID
                + " TEXT,"
                + PERSON_NAME
                + " TEXT,"
                + BANK
                + " REAL,"
                + RANK
                + " INTEGER"
                + ");";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table with its data, and onCreate then rebuilds it empty.
        String query = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(query);
        onCreate(db);
    }
}
