/*
 * Hosts four pages in a ViewPager under a PagerSlidingTabStrip, fed by TabAdapter, and keeps the
 * tab icons in step with the selected page by switching each tab's drawable between a lit and a
 * dark resource. Page changes reach this activity through the strip. On the Graph page (position
 * 1) they also make its fragment redraw its chart. Each creation starts DailyWaterService, and the
 * action bar's settings item opens SettingActivity.
 */
package com.obrovik.dailywater.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.PagerSlidingTabStrip;
import com.obrovik.dailywater.R;
import com.obrovik.dailywater.main.fragment.graph.GraphFragment;
import com.obrovik.dailywater.main.tab.TabAdapter;
import com.obrovik.dailywater.setting.SettingActivity;
import com.obrovik.dailywater.widget.DailyWaterService;

/**
 * Launcher activity: the four tabs over a ViewPager. The selected tab's icon is lit and the others
 * are dark.
 */
public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Indexed by tab position and kept in step with ICONS_OFF; both need at least
	 * adapter.getCount() entries, or lightTab runs past their ends.
	 */
	private static final int[] ICONS_ON = { R.drawable.tab_icon_today,
			R.drawable.tab_icon_graph, R.drawable.tab_icon_history,
			R.drawable.tab_icon_tips };
	private static final int[] ICONS_OFF = { R.drawable.tab_icon_today_off,
			R.drawable.tab_icon_graph_off, R.drawable.tab_icon_history_off,
			R.drawable.tab_icon_tips_off };

	private TabAdapter adapter;
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		adapter = new TabAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// TabAdapter's icons are static, so they are set again for the page this activity opens on.
		lightTab(pager.getCurrentItem());
		tabs.setViewPager(pager);
		// After setViewPager the strip forwards the pager's page changes to this listener, so the
		// listener is set on the strip rather than on the pager.
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				lightTab(position);
				// Without this the strip keeps drawing the tab buttons it built before lightTab
				// changed the icons.
				tabs.notifyDataSetChanged();
				if (position == 1) {
					// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
					((GraphFragment) getSupportFragmentManager().findFragmentByTag(
							"android:switcher:" + R.id.pager + ":1")).refreshChart();
				}
			}
		});

		startService(new Intent(this, DailyWaterService.class));
	}

	/**
	 * Sets every tab's icon, not only the two that changed, so no earlier state survives; for
	 * example, position 3 gives tips lit and today, graph and history dark.
	 */
	private void lightTab(int position) {
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.setPageIconResId(i, i == position ? ICONS_ON[i] : ICONS_OFF[i]);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_setting) {
			startActivity(new Intent(this, SettingActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
