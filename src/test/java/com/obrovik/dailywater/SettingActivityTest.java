/*
 * Robolectric test of the settings screen. It drives each preference row through its dialog, then
 * checks the value in the default SharedPreferences, in the setting table (through DBManager or
 * raw SQLite) and in the row's summary text. It ends by launching MainActivity to see the Water
 * tab use the new weight, cup and capacity.
 */
package com.obrovik.dailywater;

import static com.obrovik.dailywater.TodayFragmentTest.imageOf;
import static com.obrovik.dailywater.TodayFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrovik.dailywater.db.DBManager;
import com.obrovik.dailywater.main.MainActivity;
import com.obrovik.dailywater.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen and its preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    /**
     * The ListView holds views only for visible rows, so the list position is shifted by the first
     * visible one. Idling first lets the list lay out again after a change.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private AlertDialog open(int position) {
        ListView list = activity.getListView();
        // Clicking a preference row opens its dialog, which is then taken as the latest
        // AlertDialog.
        list.performItemClick(row(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void pick(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enter(AlertDialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the first row of the setting table straight from the database file, not through
     * DBManager.
     */
    private String setting(String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("dailywater.db").getPath(), null, 0);
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM setting", null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }

    @Test
    public void settingsAreStoredWhereTheAppReadsThem() {
        activity = Robolectric.setupActivity(SettingActivity.class);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        DBManager db = new DBManager(activity);

        enter(open(0), android.R.id.edit, "65.5");
        assertEquals("65.5", pref.getString("weight", null));
        assertEquals("65.5㎏", text(row(0), R.id.right_text));
        assertEquals(65.5f, db.getWeight(), 0);
        // an empty weight is not saved, and the row still shows the old one
        enter(open(0), android.R.id.edit, "");
        assertEquals("65.5㎏", text(row(0), R.id.right_text));

        AlertDialog cups = open(1);
        // Cup item 2 is the mug, listed at 230 ㎖ before any capacity is changed.
        assertEquals("230㎖", text(cups.getListView().getAdapter().getView(2, null, cups.getListView()), R.id.cup_capacity));
        pick(cups, 2);
        assertEquals("mug", pref.getString("cup", null));
        assertEquals("mug", setting("cup"));
        assertEquals(R.drawable.cup_mug, imageOf(row(1).findViewById(R.id.cup_image)));
        // The capacity row follows the cup change through SettingActivity's listener.
        assertEquals("230㎖", text(row(2), R.id.right_text));

        enter(open(2), R.id.cup_capacity, "250");
        assertEquals("250", pref.getString("mug", null));
        // Saving a capacity writes both the current cup's own key and capacity.
        assertEquals("250", pref.getString("capacity", null));
        assertEquals(250f, db.getCupCapacity("mug"), 0);
        enter(open(2), R.id.cup_capacity, "");
        assertEquals("250", pref.getString("mug", null));
        assertEquals(250f, db.getCupCapacity("mug"), 0);

        open(3);
        // Opening the checkbox row toggles it. The default here is true, so false shows it went
        // from on to off.
        assertFalse(pref.getBoolean("notification", true));

        pick(open(4), 0);
        assertEquals("0", pref.getString("method", null));
        assertEquals("Sound", text(row(4), R.id.right_text));

        pick(open(5), 2);
        assertEquals("60", pref.getString("interval", null));
        assertEquals("60 minutes", text(row(5), R.id.right_text));

        // the Water tab's goal and drink dialog follow the new weight, cup and capacity
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // 65.5 kg gives 2161 ㎖. This fits 65.5 × 33 = 2161.5 cut to a whole number, as 60 kg gives
        // 1980.
        assertEquals("0 / 2161 ㎖", text(main, R.id.today_text_drink));
        // The drink dialog opens at 25 % of the mug's new 250 ㎖: 62.5, shown as 62.
        assertEquals("62㎖", text(TodayFragmentTest.tap(main, R.id.today_drink), R.id.drink_ml));
    }
}
