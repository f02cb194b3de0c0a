/*
 * Robolectric tests of the Water tab, the first page of MainActivity. They cover the first-run
 * weight prompt, recording a drink through the cup dialog, undo, the small plants for earlier
 * days, and how the plant grows. LastWidget is installed so the widget the app last pushed can be
 * inflated and checked. The static helpers day, TODAY, text, imageOf and tap are shared with the
 * other test classes.
 */
package com.obrovik.dailywater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrovik.dailywater.db.DBManager;
import com.obrovik.dailywater.main.MainActivity;
import com.obrovik.dailywater.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The Water tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LastWidget.class)
public class TodayFragmentTest {

    /**
     * Counts back whole calendar days from now. US symbols keep the digits the same whatever the
     * device locale.
     */
    static String day(int daysAgo, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    /**
     * Computed once, when the class loads, in the yyyy/MM/dd form the tests use as the database's
     * date key.
     */
    static final String TODAY = day(0, "yyyy/MM/dd");

    /**
     * Takes an Activity, a View or, in every other case, an AlertDialog, and reads the text of the
     * TextView with that id; any other object fails the cast.
     */
    static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof View ? ((View) parent).findViewById(id) : ((AlertDialog) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the view, runs the queued main-looper work and returns the dialog that opened last.
     */
    static AlertDialog tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a single ACTION_DOWN at x 10 and the given y inside the cup view, with no move or up
     * after it.
     */
    static void touchCup(AlertDialog dialog, float y) {
        dialog.findViewById(R.id.cup).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    @Test
    public void firstRunAsksForWeightAndOpensSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With no weight stored, the activity asks for one; confirming the prompt leads to
        // SettingActivity.
        assertEquals(activity.getString(R.string.input_weight_dialog_text), shadowOf(dialog).getMessage().toString());

        confirm(dialog);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drinkIsRecordedAndShown() {
        MainActivity activity = MainActivityTest.start();

        AlertDialog dialog = tap(activity, R.id.today_drink);
        assertEquals("25％", text(dialog, R.id.drink_percent));
        // The dialog opens at 25 %. 42 ㎖ at 25 % and 85 ㎖ at 50 % both fit a 170 ㎖ cup cut to
        // whole numbers.
        assertEquals("42㎖", text(dialog, R.id.drink_ml));
        // half way down the 200 dp cup is half full
        touchCup(dialog, 100);
        assertEquals("50％", text(dialog, R.id.drink_percent));
        assertEquals("85㎖", text(dialog, R.id.drink_ml));
        ((Spinner) dialog.findViewById(R.id.cup_spinner)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("250㎖", text(dialog, R.id.drink_ml));
        confirm(dialog);

        DBManager db = new DBManager(activity);
        assertEquals(1, db.readToday(TODAY).size());
        assertEquals(250, db.readRecord(TODAY).get(0).getAsInteger("drink").intValue());
        assertEquals("250 / 1980 ㎖", text(activity, R.id.today_text_drink));
        // 250 / 1980 = 12.63 %, shown to one decimal place.
        assertEquals("12.6％", text(activity, R.id.today_text_drink_percent));
        assertEquals("0.5 / 4 cups", text(activity, R.id.today_text_cup));
        assertEquals(R.drawable.today_plant_01, imageOf(activity.findViewById(R.id.today_plant)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.today_text_growing).getVisibility());
        // Recording a drink also pushes a new widget, read back through LastWidget.
        assertEquals(R.drawable.widget_water100, imageOf(LastWidget.shown().findViewById(R.id.widget_water)));

        // the next dialog opens at the last fill and cup
        dialog = tap(activity, R.id.today_drink);
        assertEquals("50％", text(dialog, R.id.drink_percent));
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.cup_spinner)).getSelectedItemPosition());
    }

    @Test
    public void emptyCupRecordsNothing() {
        MainActivity activity = MainActivityTest.start();
        AlertDialog dialog = tap(activity, R.id.today_drink);
        // A touch at y 300, below the cup, empties it to 0 ㎖, and confirming then stores nothing.
        touchCup(dialog, 300);
        assertEquals("0㎖", text(dialog, R.id.drink_ml));
        confirm(dialog);

        assertTrue(new DBManager(activity).readToday(TODAY).isEmpty());
        assertEquals("0 / 1980 ㎖", text(activity, R.id.today_text_drink));
    }

    @Test
    public void undoRemovesTheLatestDrinkAndThenTheRecord() {
        MainActivity activity = MainActivityTest.start();
        DBManager db = new DBManager(activity);
        confirm(tap(activity, R.id.today_drink));
        AlertDialog dialog = tap(activity, R.id.today_drink);
        touchCup(dialog, 0);
        confirm(dialog);
        // 42 ㎖ at the opening 25 %, plus 170 ㎖ for a cup filled by a touch at the top, y 0.
        assertEquals(212, db.getTodayTotalDrink(TODAY));

        confirm(tap(activity, R.id.today_undo));
        assertEquals(1, db.readToday(TODAY).size());
        // The first undo drops the 170 ㎖ drink and sets the day's record back to 42.
        assertEquals(42, db.readRecord(TODAY).get(0).getAsInteger("drink").intValue());
        assertEquals("42 / 1980 ㎖", text(activity, R.id.today_text_drink));

        confirm(tap(activity, R.id.today_undo));
        assertTrue(db.readRecord(TODAY).isEmpty());
        // Once the record is gone, the plant slot shows the empty-water image.
        assertEquals(R.drawable.widget_water000, imageOf(activity.findViewById(R.id.today_plant)));

        // with nothing left today, undo does nothing
        confirm(tap(activity, R.id.today_undo));
        assertEquals("0 / 1980 ㎖", text(activity, R.id.today_text_drink));
    }

    @Test
    public void pastRecordedDaysShowAsSmallPlants() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.insertRecord(day(1, "yyyy/MM/dd"), 1800, 60);
        db.insertRecord(day(3, "yyyy/MM/dd"), 900, 50);
        db.insertRecord(day(31, "yyyy/MM/dd"), 2000, 60);
        MainActivity activity = MainActivityTest.start();

        assertEquals(day(1, "MM/dd"), text(activity, R.id.today_before1_text));
        // Yesterday's 1800 ㎖ shows a larger plant than the 900 ㎖ of three days back.
        assertEquals(R.drawable.widget_plant05, imageOf(activity.findViewById(R.id.today_before1)));
        assertEquals(day(3, "MM/dd"), text(activity, R.id.today_before2_text));
        assertEquals(R.drawable.widget_plant03, imageOf(activity.findViewById(R.id.today_before2)));
        // The record 31 days back does not fill the third slot, which stays without a date.
        assertEquals("", text(activity, R.id.today_before3_text));
    }

    @Test
    public void eachDrinkGrowsThePlantOnlyUntilItsWaterIsUsedUp() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        db.insertRecord(TODAY, 1000, 60);
        // 40 % drunk 400 minutes ago counts 320 minutes; the later 50 % counts its 16 minutes
        db.insertToday(TODAY, now - 400 * 60000L, "paper", 500, 40);
        db.insertToday(TODAY, now - 16 * 60000L, "paper", 500, 50);
        MainActivity activity = MainActivityTest.start();

        // 42 fits (320 + 16) / 8, with drunk water counted at 8 minutes per percent: 40 × 8 = 320.
        assertEquals(42, db.getPoint(TODAY));
        assertEquals(R.drawable.today_plant_02, imageOf(activity.findViewById(R.id.today_plant)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.today_text_growing).getVisibility());
    }
}
