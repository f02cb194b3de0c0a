/*
 * Robolectric tests of what runs without the main screen: the widget redrawn on an update
 * broadcast, the reminder posted on each update-alarm tick and the rules that hold it back,
 * DailyWaterService's repeating alarm and its restart after destruction, and the opening of a
 * version 1 database. Each test seeds preferences and rows, fires a broadcast or drives the
 * service, and idles the main looper. It then reads back notifications, alarms, the widget kept by
 * LastWidget, or the database.
 */
package com.obrovik.dailywater;

import static com.obrovik.dailywater.TodayFragmentTest.TODAY;
import static com.obrovik.dailywater.TodayFragmentTest.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.obrovik.dailywater.db.DBManager;
import com.obrovik.dailywater.main.MainActivity;
import com.obrovik.dailywater.widget.DailyWaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** The widget, reminders, the service and the database upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LastWidget.class)
public class WidgetTest {

    /**
     * Every field works on the application context, so broadcasts, preferences, notifications and
     * the database all reach the same app.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final long now = System.currentTimeMillis();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One update-alarm tick; returns what it posted. */
    private List<Notification> tick() {
        // Clearing first makes the returned list hold only what this tick posted.
        notifications.cancelAll();
        broadcast("dailywater.widget.UPDATE_ALL_WIDGET");
        return shadowOf(notifications).getAllNotifications();
    }

    /** A 60 kg user, awake all day, or only in a minute two hours from now. */
    private void awakeAllDay(boolean awake) {
        // Two hours ahead, wrapped by 24 so that 23:00 gives 1:00. Awake runs from 0:00 to 23:59.
        // Otherwise wake and sleep share that later hour with sleep at minute 0, which leaves now
        // outside the waking time.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        pref.edit().putString("weight", "60").putInt("wake_time.hour", awake ? 0 : hour)
                .putInt("sleep_time.hour", awake ? 23 : hour).putInt("sleep_time.minute", awake ? 59 : 0).commit();
    }

    @Test
    public void updateRedrawsTheWidgetFromTodayAndItsTapOpensTheApp() {
        DBManager db = new DBManager(app);
        db.insertRecord(TODAY, 1782, 60);
        // 40 % drunk 400 minutes ago, then 50 % of which 160 minutes' worth (20 %) has drained
        db.insertToday(TODAY, now - 400 * 60000L, "mug", 792, 40);
        db.insertToday(TODAY, now - 160 * 60000L, "bottle", 990, 50);
        // The system's widget-update action, which makes the app redraw the widget from today's
        // rows.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        FrameLayout widget = LastWidget.shown();
        assertEquals(R.drawable.widget_water075, imageOf(widget.findViewById(R.id.widget_water)));
        assertEquals(R.drawable.widget_plant03, imageOf(widget.findViewById(R.id.widget_plant)));

        widget.findViewById(R.id.widget).performClick();
        // The widget root carries an intent that opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tickRemindsWithTheChosenMethod() {
        awakeAllDay(true);
        List<Notification> posted = tick();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.noti), shadowOf(posted.get(0)).getContentTitle());
        // Nothing has been drunk yet against the 1980 ㎖ goal for 60 kg.
        assertEquals("0㎖ / 1980㎖", shadowOf(posted.get(0)).getContentText());
        // With no method stored the reminder both sounds and vibrates; method 0 is sound only and
        // 1 is vibration only.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, posted.get(0).defaults);

        pref.edit().putString("method", "0").commit();
        assertEquals(Notification.DEFAULT_SOUND, tick().get(0).defaults);
        pref.edit().putString("method", "1").commit();
        assertEquals(Notification.DEFAULT_VIBRATE, tick().get(0).defaults);
    }

    @Test
    public void noReminderWhenOffAsleepUnweighedWaterLeftOrGoalNear() {
        awakeAllDay(true);
        pref.edit().putBoolean("notification", false).commit();
        assertTrue(tick().isEmpty());
        pref.edit().putBoolean("notification", true).commit();
        awakeAllDay(false);
        assertTrue(tick().isEmpty());
        awakeAllDay(true);
        // A stored weight of 0 blocks the reminder in the same way as no weight.
        pref.edit().putString("weight", "0").commit();
        assertTrue(tick().isEmpty());

        awakeAllDay(true);
        DBManager db = new DBManager(app);
        db.insertRecord(TODAY, 500, 60);
        // the latest drink's 25 % has drained after 200 minutes: remind
        db.insertToday(TODAY, now - 400 * 60000L, "bottle", 500, 25);
        assertEquals(1, tick().size());
        // A 50 % drink ten minutes ago still has water left, so nothing is posted.
        db.insertToday(TODAY, now - 10 * 60000L, "bottle", 990, 50);
        assertTrue(tick().isEmpty());
        // drained again, but 1790 ㎖ is 90 % of the goal
        db.insertToday(TODAY, now - 800 * 60000L, "mug", 300, 15);
        assertTrue(tick().isEmpty());
    }

    @Test
    public void serviceKeepsTheUpdateAlarmAndIsRestartedAfterItsEnd() {
        Intent started = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedService();
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, using the intent
        // the activity sent.
        ServiceController<DailyWaterService> service = Robolectric.buildService(DailyWaterService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // The running service keeps one repeating alarm, every 8 minutes, that sends the
        // widget-update action.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm update = alarms.getScheduledAlarms().get(0);
        assertEquals(8 * 60000L, update.getIntervalMs());
        assertEquals("dailywater.widget.UPDATE_ALL_WIDGET", shadowOf(update.operation).getSavedIntent().getAction());

        service.destroy();
        // After destruction exactly one alarm remains, and it is now the restart alarm rather than
        // the update alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getScheduledAlarms().get(0);
        assertEquals("ACTION.Restart.PersistentService", shadowOf(restart.operation).getSavedIntent().getAction());
        // Firing the restart alarm must start DailyWaterService again.
        alarms.fireAlarm(restart);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DailyWaterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void versionOneDatabaseOpensAsVersionTwo() {
        // The old schema's setting table has no cup column and gets no row. After the upgrade, the
        // 70 kg weight, the mug's 300 ㎖ and the glass cup can only come from these preferences.
        pref.edit().putString("weight", "70").putString("cup", "glass").putString("mug", "300").commit();
        app.getDatabasePath("dailywater.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("dailywater.db"), null);
        old.execSQL("CREATE TABLE today(no INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time LONG, cup TEXT, drink INTEGER, percent FLOAT)");
        old.execSQL("CREATE TABLE record(date TEXT PRIMARY KEY, drink INTEGER, weight FLOAT, point INTEGER, create_msec LONG, update_msec LONG)");
        old.execSQL("CREATE TABLE setting(weight FLOAT, create_msec LONG, update_msec LONG)");
        old.execSQL("INSERT INTO today(date, time, cup, drink, percent) VALUES(?, ?, ?, ?, ?)", new Object[]{"2026/01/02", now, "mug", 300, 15});
        old.execSQL("INSERT INTO record(date, drink, weight, point) VALUES(?, ?, ?, ?)", new Object[]{"2026/01/02", 300, 70, 3});
        old.setVersion(1);
        old.close();

        DBManager db = new DBManager(app);
        assertEquals(70f, db.getWeight(), 0);
        assertEquals(300f, db.getCupCapacity("mug"), 0);
        // Cups with no stored capacity get defaults: glass 180 ㎖ and bottle 500 ㎖.
        assertEquals(180f, db.getCupCapacity("glass"), 0);
        assertEquals(500f, db.getCupCapacity("bottle"), 0);
        // Rows of the old today and record tables keep their values through the upgrade.
        assertEquals(300, db.getTodayTotalDrink("2026/01/02"));
        assertEquals(3, db.getPoint("2026/01/02"));
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(app.getDatabasePath("dailywater.db").getPath(), null, 0);
        // The file now reports version 2, and its setting row holds the cup taken from the
        // preferences.
        assertEquals(2, upgraded.getVersion());
        assertEquals("glass", android.database.DatabaseUtils.stringForQuery(upgraded, "SELECT cup FROM setting", null));
        upgraded.close();
    }
}
