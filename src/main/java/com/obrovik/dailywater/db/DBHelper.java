/*
 * Creates and migrates the app's SQLite schema: per-drink entries (today), per-day totals
 * (record), a single settings row (setting) and named cup sizes (cup). A fresh install gets five
 * default cups and a settings row pointing at 'paper'. An upgrade from version 1 rebuilds setting
 * and cup from values kept in shared preferences. Each path runs its statements in one
 * transaction, so when any statement fails none of that path's statements take effect.
 */
package com.obrovik.dailywater.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.obrovik.dailywater.setting.preference.CapacityPreference;
import com.obrovik.dailywater.setting.preference.CupPreference;
import com.obrovik.dailywater.setting.preference.WeightPreference;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper. When a stored database has a lower version,
     * opening it calls onUpgrade with the old and new numbers, so raising this needs a matching
     * branch there.
     */
    private static final int DB_VERSION = 2;
    /**
     * Kept so onUpgrade can read the shared preferences that hold the version 1 settings.
     */
    private Context context;

    /**
     * Nothing is opened here; the file named dbName is created or upgraded on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Runs when the database file does not yet exist. Each timestamp is a separate
     * System.currentTimeMillis() call, so create_msec and update_msec in one row can differ by a
     * millisecond.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // today holds one row per logged drink, keyed by an auto-increment no that DBManager
            // uses for deletion and newest-first ordering. record holds one row per date, because
            // its TEXT primary key rejects a second row for the same date.
            db.execSQL("CREATE TABLE today(no INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time LONG, cup TEXT, drink INTEGER, percent FLOAT)");
            db.execSQL("CREATE TABLE record(date TEXT PRIMARY KEY, drink INTEGER, weight FLOAT, point INTEGER, create_msec LONG, update_msec LONG)");
            db.execSQL("CREATE TABLE setting(weight FLOAT, cup VARCHAR(16), create_msec LONG, update_msec LONG)");
            db.execSQL("CREATE TABLE cup(no INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(16) UNIQUE, capacity FLOAT, unit VARCHAR(2), create_msec LONG, update_msec LONG)");
            // The single setting row starts with weight 0.0 and the 'paper' cup. That name matches
            // a row inserted into cup below, so a capacity lookup by the selected cup finds a row.
            db.execSQL("INSERT INTO setting(weight, cup, create_msec, update_msec) VALUES(0.0, 'paper', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
            // Default capacities in millilitres. Because name is UNIQUE, these names act as keys
            // for DBManager.getCupCapacity and updateCupCapacity.
            db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('paper', 170, 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
            db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('glass', 180, 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
            db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('mug', 230, 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
            db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('tumbler', 470, 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
            db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('bottle', 500, 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");

            // Reached only when every statement above succeeded. If one throws, endTransaction
            // rolls them all back and the exception is printed rather than rethrown.
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each version step is guarded by oldVersion, so a device that skipped versions runs every
     * step it missed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 1 -> 2
        if (oldVersion < 2) {
            // 기존 컵 용량 설정값을 유지하기 위해서 쉐어드 프리퍼런스에 저장된 값을 이관한다
            float weight = WeightPreference.getWeightFromSharedPreferences(context);
            // Falls back to the paper cup's value when no cup selection was ever saved under the
            // "cup" key.
            String selectedCup = PreferenceManager.getDefaultSharedPreferences(context).getString("cup", CupPreference.Cup.PAPER.value);
            // The preference comes back as text, so a stored capacity that is not a number throws
            // NumberFormatException here. This happens before the transaction begins, so no table
            // has changed yet.
            float paperCupCapacity = Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(context, CupPreference.Cup.PAPER.value));
            float glassCupCapacity = Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(context, CupPreference.Cup.GLASS.value));
            float mugCupCapacity = Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(context, CupPreference.Cup.MUG.value));
            float tumblerCupCapacity = Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(context, CupPreference.Cup.TUMBLER.value));
            float bottleCupCapacity = Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(context, CupPreference.Cup.BOTTLE.value));

            db.beginTransaction();
            try {
                // The version 1 setting table is replaced outright; its new contents come from the
                // preference values read above, not from the old rows.
                db.execSQL("DROP TABLE IF EXISTS setting");

                db.execSQL("CREATE TABLE setting(weight FLOAT, cup VARCHAR(16), create_msec LONG, update_msec LONG)");
                db.execSQL("CREATE TABLE cup(no INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(16) UNIQUE, capacity FLOAT, unit VARCHAR(2), create_msec LONG, update_msec LONG)");
                // weight is spliced into the SQL as text while the cup name is bound as a
                // parameter. For example, weight 65.5 and cup 'mug' give one row (65.5, 'mug',
                // now, now).
                db.execSQL("INSERT INTO setting(weight, cup, create_msec, update_msec) VALUES(" + weight + ", ?, " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")", new Object[]{selectedCup});
                // Each of the five cups gets the capacity saved in preferences instead of the
                // onCreate defaults.
                db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('paper', " + paperCupCapacity + ", 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
                db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('glass', " + glassCupCapacity + ", 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
                db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('mug', " + mugCupCapacity + ", 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
                db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('tumbler', " + tumblerCupCapacity + ", 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");
                db.execSQL("INSERT INTO cup(name, capacity, unit, create_msec, update_msec) VALUES('bottle', " + bottleCupCapacity + ", 'ml', " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ")");

                // As in onCreate, a failure rolls back the drop as well, so the old setting table
                // stays and the error is only printed.
                db.setTransactionSuccessful();

            } catch (SQLException e) {
                e.printStackTrace();

            } finally {
                db.endTransaction();
            }
        }
    }
}
