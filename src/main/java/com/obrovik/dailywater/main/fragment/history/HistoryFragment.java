/*
 * Shows the drink log for one selected day and that day's total against a target based on weight.
 * Arrows step the day back or forward one at a time. onCreate opens the DBManager, and
 * onCreateView inflates the layout inside a margin frame, looks up the views and wires the arrows.
 * Each onResume resets the day to now, builds a new adapter from the database and refreshes the
 * total. Both arrows move the shared selectedTimeMsec, refill the same adapter and refresh the
 * total; the forward arrow stops at currentTimeMsec.
 */
package com.obrovik.dailywater.main.fragment.history;

import android.content.ContentValues;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.obrovik.dailywater.R;
import com.obrovik.dailywater.db.DBManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryFragment extends SherlockFragment {
	
	private DBManager dbManager;
	private ListView listView;
	private HistoryAdapter adapter;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private TextView selectedDate;
	private TextView totalDrink;
	
	/**
	 * Any instant inside the day being shown; only its formatted date is used to query the
	 * database.
	 */
	private long selectedTimeMsec;
	/**
	 * Set only in onResume, so the forward limit is the moment of the last resume.
	 */
	private long currentTimeMsec;
	
	public static HistoryFragment newInstance() {
		return new HistoryFragment();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	dbManager = new DBManager(getActivity());
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// 2 dp converted to pixels for this screen, used as the margin of the inflated layout
		// inside the frame.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									2.0F, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(getActivity());
		
		View view = inflater.inflate(R.layout.fragment_history,
										container, false);
		
		frameLayout.setLayoutParams(params);
		params.setMargins(margin, margin, margin, margin);
		view.setLayoutParams(params);

		// Looks up the views that onResume, readHistory and setAchievement use, so it must run
		// before the first resume.
		setListener(view);
		
		frameLayout.addView(view);
		
		return frameLayout;
	}
	
	@Override
	   public void onResume() {
	      super.onResume();
	      
	      // Every resume goes back to today and drops any day picked with the arrows.
	      selectedTimeMsec = System.currentTimeMillis();
	      currentTimeMsec = System.currentTimeMillis();
	      adapter = new HistoryAdapter(getActivity(), R.layout.list_history_adapter, readHistory(selectedTimeMsec));
	      listView.setAdapter(adapter);
	      setAchievement(selectedTimeMsec);
	   }
	
	private void setListener(View view) {
		listView = (ListView) view.findViewById(R.id.logs);
		leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
		rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
		selectedDate = (TextView) view.findViewById(R.id.history_date);
		totalDrink = (TextView) view.findViewById(R.id.drink);
		
		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A calendar day, not 24 hours, so a daylight-saving change neither skips nor
				// repeats a day.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(selectedTimeMsec);
				calendar.add(Calendar.DATE, -1);
				selectedTimeMsec = calendar.getTimeInMillis();
				
				// The existing adapter is emptied and refilled, so the list keeps the same
				// adapter.
				adapter.clear();
				adapter.addAll(readHistory(selectedTimeMsec));
				adapter.notifyDataSetChanged();
				setAchievement(selectedTimeMsec);
			}
			
		});
		
		rightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(selectedTimeMsec);
				calendar.add(Calendar.DATE, 1);
				selectedTimeMsec = calendar.getTimeInMillis();
				
				// Never move past today
				if (currentTimeMsec < selectedTimeMsec) {
					selectedTimeMsec = currentTimeMsec;
				}
				
				adapter.clear();
				adapter.addAll(readHistory(selectedTimeMsec));
				adapter.notifyDataSetChanged();
				setAchievement(selectedTimeMsec);
			}
			
		});
	}
	
	/**
	 * Formats the instant as a yyyy/MM/dd key in the device time zone and loads that date's rows.
	 * It maps the cup, time and drink columns into HistoryItems in the order DBManager returns
	 * them. As a side effect it also sets the date label, with yyyy/MM/dd shown as yyyy.MM.dd.
	 */
	private List<HistoryItem> readHistory(long timeMsec) {
		Date date = new Date(timeMsec);
		SimpleDateFormat nowDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		String strDate = nowDate.format(date);
		List<ContentValues> data = dbManager.readToday(strDate);
		List<HistoryItem> list = new ArrayList<HistoryItem>();
		selectedDate.setText(strDate.replaceAll("/", "."));
		
		for (ContentValues value : data) {
			list.add(new HistoryItem(value.getAsString("cup"),
					value.getAsLong("time"), value.getAsInteger("drink")));
		}
		
		return list;
	}
	
	/**
	 * The target is the weight recorded for the date times 33. For example, 70 gives 2310.0, and a
	 * total of 1155 then shows as 1155 / 2310.0 with 50 as the percentage.
	 */
	private void setAchievement(long timeMsec) {
		Date date = new Date(timeMsec);
		SimpleDateFormat nowDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		String strDate = nowDate.format(date);
		
		float weight = dbManager.getRecordWeight(strDate);
		int total = dbManager.getTodayTotalDrink(strDate);
		
		// Recommended intake: 33 ml per kg of body weight
		float recommend = weight * 33;
		
		// A recorded weight of 0 means the target would be 0, so the division is skipped.
		if (weight != 0) {
			float achievement = (total / recommend) * 100;
			// At most two decimals with no trailing zeros, so 33.333 shows as 33.33 and 50.0 as
			// 50.
			DecimalFormat form = new DecimalFormat("#.##");
			String achievementText = form.format(achievement);
			totalDrink.setText(total + " / " + recommend + "\u3396, "
					+ achievementText + "\uff05");
		}
		else {
			// The weight setting is stored as a string with "0" as its default. This branch always
			// shows a total of 0 and 0 percent.
			weight = Float.parseFloat(PreferenceManager
					.getDefaultSharedPreferences(getSherlockActivity())
					.getString("weight", "0"));
			totalDrink.setText("0 / " + weight * 33 + "\u3396, 0\uff05");
		}
	}
}
