/*
 * Reads and writes the "user" table through UserSQLiteHelper, and each method opens its own
 * database handle and closes it before returning. createNewDBEntry stores a profile, and
 * isTableEmpty and getData read it back. syncDb compares the stored profile with given values and
 * overwrites name, bank and rank when they differ.
 */
package com.dorrevio.stock.market.simulator.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorrevio.stock.market.simulator.api.types.UserData;

public class UserDAO {
    /**
     * Insert new user data into local db
     */
    public static void createNewDBEntry(Context context, UserData userData) {
        UserSQLiteHelper dbHelper = new UserSQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("api_key", userData.getApiKey());
        values.put("uid", userData.getId());
        values.put("person_name", userData.getName());
        values.put("bank", userData.getBank());
        values.put("rank", userData.getRank());
        db.insert("user", null, values);
        db.close();
    }

    /**
     * Return boolean representing whether the user table is empty or not
     *
     * True = Table is empty
     * False = Table is not empty
     */
    public static boolean isTableEmpty(Context context) {
        UserSQLiteHelper dbHelper = new UserSQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableColumns[] = new String[] {
                "api_key",
                "uid",
                "person_name",
                "bank",
                "rank"
        };
        Cursor cursor = db.query("user", tableColumns, null, null, null, null, null);
        // Any row at all counts, so a table holding one user yields false.
        boolean isEmpty = cursor.getCount() == 0;
        cursor.close();
        db.close();
        return isEmpty;
    }

    public static UserData getData(Context context) {
        UserSQLiteHelper dbHelper = new UserSQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableColumns[] = new String[] {
                "api_key",
                "uid",
                "person_name",
                "bank",
                "rank"
        };
        Cursor cursor = db.query("user", tableColumns, null, null, null, null, null);
        cursor.moveToFirst();
        UserData userData = null;
        // Only the first row is read; with no rows the method returns null, so callers must check
        // the result before use.
        if(cursor.moveToFirst()) {
            userData = new UserData();
            userData.setApiKey(cursor.getString(cursor.getColumnIndex("api_key")));
            userData.setId(cursor.getString(cursor.getColumnIndex("uid")));
            userData.setName(cursor.getString(cursor.getColumnIndex("person_name")));
            userData.setBank(cursor.getDouble(cursor.getColumnIndex("bank")));
            userData.setRank(cursor.getLong(cursor.getColumnIndex("rank")));
        }
        cursor.close();
        db.close();
        return userData;
    }

    public static boolean syncDb(Context context, UserData dbData) {
        UserSQLiteHelper dbHelper = new UserSQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A stored row matches only if name, bank and rank all equal the given values. The name is
        // quoted with sqlEscapeString, while the two numbers are inserted in their Java string
        // form.
        String query = "SELECT  * FROM user WHERE person_name= " + DatabaseUtils.sqlEscapeString(String.valueOf(dbData.getName())) + " AND " +
                "bank= " + dbData.getBank() + " AND rank = " + dbData.getRank();
        Cursor cursor = db.rawQuery(query, null);
        boolean needsRepair = false;
        // No match means the local profile differs from dbData. The update is keyed on the uid of
        // the first stored row. It returns true only when such a row exists and is rewritten; with
        // an empty table nothing changes and false is returned.
        if (cursor.getCount() == 0) {
            UserData userData = getData(context);
            if(userData != null) {
                needsRepair = true;
                ContentValues values = new ContentValues();
                values.put("person_name", dbData.getName());
                values.put("bank", dbData.getBank());
                values.put("rank", dbData.getRank());
                db.update("user", values, "uid= " + DatabaseUtils.sqlEscapeString(String.valueOf(userData.getId())), null);
            }
        }
        cursor.close();
        db.close();
        return needsRepair;
    }
}
