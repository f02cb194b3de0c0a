/*
 * Performs the app's reads and writes against the database DBHelper creates. Logged drinks go to
 * today, keyed by an auto-increment no. Per-date totals, weight and points go to record, keyed by
 * date text. The setting row holds body weight and the selected cup, and cup maps names to
 * capacities. Each method opens a connection through the helper, copies results into plain values
 * or ContentValues, and closes it before returning, so callers never hold a cursor.
 */
package com.obrovik.dailywater.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * Shared by all methods; each method obtains the database through it and closes it when done.
     */
    private DBHelper helper;

    /**
     * Only builds the helper; dailywater.db is opened, created or upgraded by the first method
     * called.
     */
    public DBManager(Context context) {
        helper = new DBHelper(context, "dailywater.db");
    }

    /**
     * Appends one drink entry. The row id returned by insert is not used here; readToday later
     * exposes it as the no column, which deleteTodayRecord takes.
     */
    public void insertToday(String date, long time, String cup, int drink, float percent) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();

        Log.d("[DB insertToday]", date + " " + time + " " + cup + " " + drink + " " + percent);
        values.put("date", date);
        values.put("time", time);
        values.put("cup", cup);
        values.put("drink", drink);
        values.put("percent", percent);
        db.insert("today", null, values);
        db.close();
    }

    /**
     * Returns every entry whose date equals today exactly, newest first because no only grows.
     * Each row is copied into its own ContentValues so the list outlives the cursor and connection
     * closed below. drink is read with getString, so callers get it back as a String value.
     */
    public List<ContentValues> readToday(String today) {
        List<ContentValues> todayList = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT no, time, cup, drink, percent " + "FROM today " + "WHERE date=? " + "ORDER BY no DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{today});

        while (cursor.moveToNext()) {
            ContentValues data = new ContentValues();

            data.put("no", cursor.getInt(cursor.getColumnIndex("no")));
            data.put("time", cursor.getLong(cursor.getColumnIndex("time")));
            data.put("cup", cursor.getString(cursor.getColumnIndex("cup")));
            data.put("drink", cursor.getString(cursor.getColumnIndex("drink")));
            data.put("percent", cursor.getFloat(cursor.getColumnIndex("percent")));
            todayList.add(data);
        }
        cursor.close();
        db.close();

        return todayList;
    }

    /**
     * An aggregate without GROUP BY yields a single row, so the loop reads the day's SUM once.
     */
    public int getTodayTotalDrink(String today) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT sum(drink) AS today_drink " + "FROM today " + "WHERE date=?";
        Cursor cursor = db.rawQuery(sql, new String[]{today});
        int todayDrink = 0;

        while (cursor.moveToNext()) {
            todayDrink = cursor.getInt(cursor.getColumnIndex("today_drink"));
        }
        cursor.close();
        db.close();

        return todayDrink;
    }

    /**
     * Removes one entry from today and subtracts its amount from the day's record row in one
     * transaction, so both tables change or neither does. Example: drink 200 with totalDrink 500
     * turns the record total from 500 into 300, while drink 200 with totalDrink 200 deletes the
     * record row. The test compares an int with a float, so the equal case needs a whole-number
     * totalDrink.
     */
    public void deleteTodayRecord(int no, String date, String time, int drink, float totalDrink) {
        Log.d("[DB deleteTodayRecord]", no + " " + date + " " + time + " " + drink);
        SQLiteDatabase db = helper.getWritableDatabase();

        // no is an int, so it is concatenated directly; date is bound as a parameter in the record
        // statement.
        String todayDeleteSql = "DELETE FROM today WHERE no=" + no;
        String recordDeleteSql = "UPDATE record SET drink=drink-" + drink + ", update_msec=" + System.currentTimeMillis() + " WHERE date=?";
        // drop the whole day's record when nothing would remain of it
        if (drink == totalDrink) {
            recordDeleteSql = "DELETE FROM record " + "WHERE date=?";
        }
        Log.d("[DB deleteTodayRecord] todayDeleteSql", todayDeleteSql);
        Log.d("[DB deleteTodayRecord] recordDeleteSql", recordDeleteSql);

        db.beginTransaction();
        try {
            db.execSQL(todayDeleteSql);
            db.execSQL(recordDeleteSql, new Object[]{date});

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Creates the day's record row with point 0 and both timestamps set to now. date is the
     * primary key, so a second insert for the same date fails and the first row stays;
     * updateRecord changes an existing row instead.
     */
    public void insertRecord(String date, int drink, float weight) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();

        values.put("date", date);
        values.put("drink", drink);
        values.put("weight", weight);
        values.put("point", 0);
        values.put("create_msec", System.currentTimeMillis());
        values.put("update_msec", System.currentTimeMillis());
        db.insert("record", null, values);
        db.close();
    }

    /**
     * date is used as a prefix: the pattern date + "%" matches every stored date text that starts
     * with it, so a shorter prefix returns all days sharing it, in ascending date order.
     */
    public List<ContentValues> readRecord(String date) {
        List<ContentValues> recordList = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT date, drink, weight, point, update_msec " + "FROM record " + "WHERE date LIKE ? ORDER BY date";
        Cursor cursor = db.rawQuery(sql, new String[]{date + "%"});

        while (cursor.moveToNext()) {
            ContentValues data = new ContentValues();

            data.put("date", cursor.getString(cursor.getColumnIndex("date")));
            data.put("drink", cursor.getInt(cursor.getColumnIndex("drink")));
            data.put("weight", cursor.getFloat(cursor.getColumnIndex("weight")));
            data.put("point", cursor.getInt(cursor.getColumnIndex("point")));
            data.put("update_msec", cursor.getLong(cursor.getColumnIndex("update_msec")));
            recordList.add(data);
        }
        cursor.close();
        db.close();

        return recordList;
    }

    /**
     * Uses the same prefix match as readRecord. maxDrink starts at 3500 and is replaced by
     * whatever the query's row holds.
     */
    public int getMaxMonthDrink(String date) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT MAX(drink) AS max_drink " + "FROM record " + "WHERE date LIKE ? ORDER BY date";
        Cursor cursor = db.rawQuery(sql, new String[]{date + "%"});
        int maxDrink = 3500;

        while (cursor.moveToNext()) {
            maxDrink = cursor.getInt(cursor.getColumnIndex("max_drink"));
        }
        cursor.close();
        db.close();

        return maxDrink;
    }

    /**
     * Overwrites drink and weight for an existing date and refreshes update_msec. When no row has
     * that date, nothing changes and no row is created.
     */
    public void updateRecord(String date, int drink, float weight) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("drink", drink);
        values.put("weight", weight);
        values.put("update_msec", System.currentTimeMillis());
        db.update("record", values, "date=?", new String[]{date});
        db.close();
    }

    /**
     * date is the primary key, so at most one row matches; with none, 0.0 is returned.
     */
    public float getRecordWeight(String date) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT weight " + "FROM record " + "WHERE date=?";
        Cursor cursor = db.rawQuery(sql, new String[]{date});
        float weight = 0.0f;

        if (cursor.moveToNext()) {
            weight = cursor.getFloat(cursor.getColumnIndex("weight"));
        }
        cursor.close();
        db.close();

        return weight;
    }

    /**
     * Like getRecordWeight, this returns 0 when the date has no record row.
     */
    public int getPoint(String date) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT point " + "FROM record " + "WHERE date=?";
        Cursor cursor = db.rawQuery(sql, new String[]{date});
        int point = 0;

        if (cursor.moveToNext()) {
            point = cursor.getInt(cursor.getColumnIndex("point"));
        }
        cursor.close();
        db.close();

        return point;
    }

    /**
     * updateRecord, both updatePoint overloads and the UPDATE branch of deleteTodayRecord refresh
     * update_msec, so this tells when the day's row last changed; 0 means there is no row.
     */
    public long getRecordUpdateTime(String date) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT update_msec " + "FROM record " + "WHERE date=?";
        Cursor cursor = db.rawQuery(sql, new String[]{date});
        long time = 0L;

        if (cursor.moveToNext()) {
            time = cursor.getLong(cursor.getColumnIndex("update_msec"));
        }
        cursor.close();
        db.close();

        return time;
    }

    /**
     * Sets the point to an absolute value, unlike the one-argument overload below, which adds one.
     */
    public void updatePoint(String date, int point) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("point", point);
        values.put("update_msec", System.currentTimeMillis());
        db.update("record", values, "date=?", new String[]{date});
        db.close();
    }

    /**
     * Increments the stored point in SQL, so the result builds on the current row value rather
     * than on a value read earlier.
     */
    public void updatePoint(String date) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE record SET point=point+1" + ", update_msec=" + System.currentTimeMillis() + " WHERE date=?";
        // rawQuery only prepares the statement; moving the cursor is what runs the UPDATE, which
        // returns no rows.
        Cursor cursor = db.rawQuery(sql, new String[]{date});
        cursor.moveToFirst();

        cursor.close();
        db.close();
    }

    /**
     * Reads body weight from the setting table, which onCreate and onUpgrade each seed with one
     * row; returns 0.0 if the table is empty.
     */
    public float getWeight() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT weight " + "FROM setting";
        Cursor cursor = db.rawQuery(sql, null);
        float weight = 0.0f;

        if (cursor.moveToNext()) {
            weight = cursor.getFloat(cursor.getColumnIndex("weight"));
        }
        cursor.close();
        db.close();

        return weight;
    }

    /**
     * Without a WHERE clause every setting row is updated, which here is the single seeded row.
     * The Float is concatenated as text, so 62.5 becomes weight=62.5; as in updatePoint, moving
     * the cursor runs the statement.
     */
    public void updateWeight(Float weight) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE setting SET weight=" + weight + ", update_msec=" + System.currentTimeMillis();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        cursor.close();
        db.close();
    }

    /**
     * Same single-row update as updateWeight, with the cup name bound as a parameter; the name is
     * not checked against the cup table.
     */
    public void updateSelectedCup(String cup) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE setting SET cup=?, update_msec=" + System.currentTimeMillis();
        Cursor cursor = db.rawQuery(sql, new String[]{cup});
        cursor.moveToFirst();

        cursor.close();
        db.close();
    }

    /**
     * Looks up a capacity by the UNIQUE cup name; an unknown name returns 0.0.
     */
    public float getCupCapacity(String cupName) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT capacity " + "FROM cup " + "WHERE name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{cupName});
        float capacity = 0.0f;

        if (cursor.moveToNext()) {
            capacity = cursor.getFloat(cursor.getColumnIndex("capacity"));
        }
        cursor.close();
        db.close();

        return capacity;
    }

    /**
     * Rewrites one cup's capacity by name, again run by moving the returned cursor; an unknown
     * name changes no row.
     */
    public void updateCupCapacity(String cupName, Float capacity) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE cup SET capacity=" + capacity + ", update_msec=" + System.currentTimeMillis() + " WHERE name=?";

        Log.d("[updateCupCapacity] sql", sql);
        Cursor cursor = db.rawQuery(sql, new String[]{cupName});
        cursor.moveToFirst();

        cursor.close();
        db.close();
    }
}
