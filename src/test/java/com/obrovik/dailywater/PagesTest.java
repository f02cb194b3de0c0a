/*
 * Robolectric tests of the Graph, Log and Information pages, each reached through the pager of a
 * launched MainActivity with a 60 kg user. Rows are written straight into the database before
 * launch. The pages' text, images and chart top are then compared with values worked out from
 * those rows. The arrow buttons move the shown month, day or tip.
 */
package com.obrovik.dailywater;

import static com.obrovik.dailywater.TodayFragmentTest.TODAY;
import static com.obrovik.dailywater.TodayFragmentTest.day;
import static com.obrovik.dailywater.TodayFragmentTest.imageOf;
import static com.obrovik.dailywater.TodayFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrovik.dailywater.db.DBManager;
import com.obrovik.dailywater.main.MainActivity;
import com.obrovik.dailywater.main.fragment.graph.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The Graph, Log and Information pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Opened on the application context, so it writes the same database file the activity later
     * reads.
     */
    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication());
    private final long now = System.currentTimeMillis();

    /**
     * Finds the page's fragment by the tag FragmentPagerAdapter gives it, once the looper has run
     * the page switch.
     */
    static View page(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    static void click(View page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void graphShowsTheMonthAndTodaysScoreAndStepsByMonth() {
        // A second day of this month that is never today: the 2nd when today is the 1st, otherwise
        // the 1st.
        String otherDay = day(0, "yyyy/MM") + (TODAY.endsWith("/01") ? "/02" : "/01");
        db.insertToday(TODAY, now, "paper", 1485, 75);
        db.insertRecord(TODAY, 1485, 60);
        db.insertToday(otherDay, now, "bottle", 4100, 207);
        db.insertRecord(otherDay, 4100, 60);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        // a record of the month before whose date has no day
        db.insertRecord(new SimpleDateFormat("yyyy/MM", Locale.US).format(month.getTime()), 0, 60);
        View graph = page(MainActivityTest.start(), 1);
        ChartView chart = (ChartView) graph.findViewById(R.id.chart);

        assertEquals(day(0, "yyyy.MM"), text(graph, R.id.graph_date));
        assertEquals("Today : 75％ (1485㎖)", text(graph, R.id.score_today));
        assertEquals(R.drawable.medal_b, imageOf(graph.findViewById(R.id.score_rank)));
        // The average covers the two dated records: (1485 + 4100) / 2 = 2792.5 ㎖, and 2792.5 /
        // 1980 = 141.04 %.
        assertEquals("Average : A(141.04％, 2792.5㎖)", text(graph, R.id.score_month));
        assertEquals(4500, chart.getMaxValue());

        click(graph, R.id.left_arrow);
        assertEquals(new SimpleDateFormat("yyyy.MM", Locale.US).format(month.getTime()), text(graph, R.id.graph_date));
        // The month before holds only the record with no day and 0 ㎖, and the page shows 0 % with
        // grade F.
        assertEquals("Average : F(0％, 0㎖)", text(graph, R.id.score_month));
        // The chart's top is 4500 while the month holds a 4100 ㎖ day, and 3500 when it holds no
        // drinks.
        assertEquals(3500, chart.getMaxValue());

        click(graph, R.id.right_arrow);
        assertEquals(day(0, "yyyy.MM"), text(graph, R.id.graph_date));
        assertEquals(4500, chart.getMaxValue());
    }

    @Test
    public void logListsTheDayNewestFirstAndStopsAtToday() {
        db.insertRecord(TODAY, 500, 60);
        // The two drinks are 90 minutes apart, which the newer row shows as ↕1:30. The older row
        // has no earlier drink, so its gap is hidden.
        db.insertToday(TODAY, now - 95 * 60000L, "mug", 200, 10);
        db.insertToday(TODAY, now - 5 * 60000L, "bottle", 300, 15);
        View log = page(MainActivityTest.start(), 2);
        ListView list = (ListView) log.findViewById(R.id.logs);
        ListAdapter adapter = list.getAdapter();

        assertEquals(2, adapter.getCount());
        View latest = adapter.getView(0, null, list);
        assertEquals(R.drawable.cup_bottle, imageOf(latest.findViewById(R.id.log_cup)));
        assertEquals(new SimpleDateFormat("hh:mm a", Locale.US).format(now - 5 * 60000L),
                text(latest, R.id.log_time));
        assertEquals("\u21951:30", text(latest, R.id.log_time_gap));
        assertEquals("300 ㎖", text(latest, R.id.log_drink));
        assertEquals(View.INVISIBLE, adapter.getView(1, null, list).findViewById(R.id.log_time_gap).getVisibility());
        // 500 / 1980 = 25.2525…, shown to two decimal places.
        assertEquals("500 / 1980.0㎖, 25.25％", text(log, R.id.drink));

        click(log, R.id.left_arrow);
        assertEquals(day(1, "yyyy.MM.dd"), text(log, R.id.history_date));
        // This is the adapter read before the click, so the page refills the same adapter in
        // place.
        assertEquals(0, adapter.getCount());
        assertEquals("0 / 1980.0㎖, 0％", text(log, R.id.drink));

        click(log, R.id.right_arrow);
        // Two steps right from yesterday end on today, so the second step does not go past it.
        click(log, R.id.right_arrow);
        assertEquals(day(0, "yyyy.MM.dd"), text(log, R.id.history_date));
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void tipsWrapAroundBothEnds() {
        MainActivity activity = MainActivityTest.start();
        View tips = page(activity, 3);
        String[] titles = activity.getResources().getStringArray(R.array.tip_title);
        String[] contents = activity.getResources().getStringArray(R.array.tip_contents);

        assertEquals("Tip #1", text(tips, R.id.tip_no));
        assertEquals(titles[0], text(tips, R.id.tip_title));
        click(tips, R.id.left_arrow);
        // One step left from the first tip lands on the last.
        assertEquals("Tip #" + titles.length, text(tips, R.id.tip_no));
        assertEquals(contents[titles.length - 1], text(tips, R.id.tip_contents));
        click(tips, R.id.right_arrow);
        assertEquals("Tip #1", text(tips, R.id.tip_no));
        assertEquals(contents[0], text(tips, R.id.tip_contents));
    }
}
