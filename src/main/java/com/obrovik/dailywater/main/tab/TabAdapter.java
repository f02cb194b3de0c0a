/*
 * Supplies the four pages of the main screen's tab strip: a title and an icon for each position,
 * and a new page fragment whenever the pager asks for one. The count comes from the titles array,
 * so the titles, the icons and the branches of getItem must stay in the same order and length. The
 * icon array is static, so setPageIconResId changes the icon that every TabAdapter instance
 * reports for that position.
 */
package com.obrovik.dailywater.main.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.obrovik.dailywater.R;
import com.obrovik.dailywater.main.fragment.graph.GraphFragment;
import com.obrovik.dailywater.main.fragment.history.HistoryFragment;
import com.obrovik.dailywater.main.fragment.tips.TipsFragment;
import com.obrovik.dailywater.main.fragment.today.TodayFragment;

public class TabAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

	/**
	 * Indexed by tab position, in the same order as the titles.
	 */
	public static final int[] icons = { R.drawable.tab_icon_today,
			R.drawable.tab_icon_graph_off, R.drawable.tab_icon_history_off,
			R.drawable.tab_icon_tips_off };

	private final String[] TITLES = { "Water", "Graph", "Log",
			"Information" };

	public TabAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 gives the today page, 1 the graph, 2 the history and any other position the
		// tips page.
		return position == 0 ? TodayFragment.newInstance() : position == 1 ? GraphFragment.newInstance() :
				position == 2 ? HistoryFragment.newInstance() : TipsFragment.newInstance();
	}

	@Override
	public int getPageIconResId(int position) {
		return icons[position];
	}
	
	/**
	 * Writes into the shared static array, so a tab strip has to read the icon again to show the
	 * change.
	 */
	public void setPageIconResId(int position, int resourceId) {
		icons[position] = resourceId;
	}
	
	
}
