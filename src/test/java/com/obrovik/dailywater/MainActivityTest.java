/*
 * Robolectric tests of the main screen. A first launch shows four tabs with only the first lit and
 * starts DailyWaterService. Choosing a tab, or setting the pager directly, moves the lit icon, and
 * the Graph page is redrawn from the database. The settings menu item starts SettingActivity.
 * start() and iconOf are shared with the other test classes.
 */
package com.obrovik.dailywater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obrovik.dailywater.db.DBManager;
import com.obrovik.dailywater.main.MainActivity;
import com.obrovik.dailywater.setting.SettingActivity;
import com.obrovik.dailywater.widget.DailyWaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The start, the tabs, the settings item and the service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stores a 60 kg weight before launch, so the first-run weight prompt is not shown and the
     * goal checked in the tests is 1980 ㎖; commit() writes it before the activity reads it.
     */
    static MainActivity start() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("weight", "60").commit();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Tabs in the strip are ImageButtons, so a tab's icon is identified by the resource its
     * drawable was created from.
     */
    static int iconOf(LinearLayout tabs, int position) {
        return shadowOf(((ImageButton) tabs.getChildAt(position)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsOnFourTabs() {
        MainActivity activity = start();
        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);

        assertEquals(4, tabs.getChildCount());
        assertEquals(R.drawable.tab_icon_today, iconOf(tabs, 0));
        assertEquals(R.drawable.tab_icon_graph_off, iconOf(tabs, 1));
        assertEquals(DailyWaterService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tabShowsItsPageLightsItsIconAndGraphIsRedrawn() {
        MainActivity activity = start();
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        // a drink recorded while the Graph page is already loaded shows when its tab is tapped
        new DBManager(activity).insertToday(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()),
                System.currentTimeMillis(), "paper", 990, 50);
        ((LinearLayout) strip.getChildAt(0)).getChildAt(1).performClick();
        // Runs the page change and the fragment work queued on the main looper before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // notifyDataSetChanged rebuilds the tab buttons, so the container's children are read
        // again after each change.
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.tab_icon_today_off, iconOf(tabs, 0));
        assertEquals(R.drawable.tab_icon_graph, iconOf(tabs, 1));
        TextView score = (TextView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.score_today);
        // 990 ㎖ is half of the 1980 ㎖ goal for 60 kg. The Graph page was loaded before the insert,
        // so seeing it proves refreshChart ran on selection.
        assertEquals("Today : 50％ (990㎖)", score.getText().toString());

        // Moving the pager directly, without a click, still passes through the strip's listener.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(R.drawable.tab_icon_graph_off, iconOf(tabs, 1));
        assertEquals(R.drawable.tab_icon_tips, iconOf(tabs, 3));
    }

    @Test
    public void actionBarItemOpensSettings() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
