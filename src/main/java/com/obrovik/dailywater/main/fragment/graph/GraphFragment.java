package com.obrovik.dailywater.main.fragment.graph;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class GraphFragment extends SherlockFragment{

	
	public static GraphFragment newInstance()
	{
		return new GraphFragment();
	}

	// View
	private ChartView chart;
	private ImageView leftArrow, rightArrow, rank;
	private TextView selectedDate, scoreToday, scoreMonth;

	private Calendar calendar;
	private DBManager dbManager;
	private SharedPreferences pref;
	
	
	// Fragment LifeCycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbManager = new DBManager(getActivity());
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(getActivity());
		View view = inflater.inflate(R.layout.fragment_graph, container, false);

		frameLayout.setLayoutParams(params);

		// 기기 해상도에 따른 margin값 설정(dip)
		params.setMargins(margin, margin, margin, margin);
		view.setLayoutParams(params);
		// This assigns chart and the other views, which onResume relies on.
		setListener(view);
		frameLayout.addView(view);
		return frameLayout;
	}
	@Override
	public void onResume() {
		super.onResume();

		// Every resume goes back to the current month, discarding arrow navigation.
		calendar = Calendar.getInstance();
		chart.setRecordList(readRecord(calendar.getTimeInMillis()));
	}


	public void refreshChart() {
		calendar = Calendar.getInstance();
		chart.setRecordList(readRecord(calendar.getTimeInMillis()));
	}

	
	// UI Event
	private void setListener(View view)	{
		chart = (ChartView) view.findViewById(R.id.chart);
		leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
		rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
		rank = (ImageView) view.findViewById(R.id.score_rank);
		selectedDate = (TextView) view.findViewById(R.id.graph_date);
		scoreToday = (TextView) view.findViewById(R.id.score_today);
		scoreMonth = (TextView) view.findViewById(R.id.score_month);
		
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar is changed in place, so each click steps from the month currently
				// shown.
				calendar.add(Calendar.MONTH, -1);
				chart.setRecordList(readRecord(calendar.getTimeInMillis()));
			}
		});
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.MONTH, 1);
				chart.setRecordList(readRecord(calendar.getTimeInMillis()));
			}
		});
	}
	
	
	// Private Method
	private List<Float> readRecord(long timeMsec)
	{
		Date date = new Date(timeMsec);
		// The yyyy/MM key with US digits selects the month's records. The label shows it with
		// dots, e.g. 2.
		SimpleDateFormat nowDate = new SimpleDateFormat("yyyy/MM", Locale.US);
		String strDate = nowDate.format(date);
		List<ContentValues> data = dbManager.readRecord(strDate);
		List<Float> list = new ArrayList<Float>();
		int day = 1;		// X축 천이값

		selectedDate.setText(strDate.replaceAll("/","."));
		if (!(data == null || data.size() == 0)) {
			
			// Records are taken to be in ascending day order. Gaps become zeros, e.g. entries for
			// days 1 and 3 give [d1, 0, d3]. A record with no day, or a day already passed, takes
			// the next place.
			for (ContentValues value : data)
			{
				String drinkDate = value.getAsString("date");
				int drinkDay = 0;
				
				if (drinkDate != null) {
					String[] dateParts = drinkDate.split("/");
					if (dateParts.length == 3)
						drinkDay = Integer.parseInt(dateParts[2]);
				}
				
				// 마시지 않은날 0 추가
				if (day != drinkDay) 
					for (; day < drinkDay; day++)
						list.add(0.0f);
				
				list.add(value.getAsFloat("drink"));
				day++;
			}
		}
		
		// 나머지 날 0으로 채우기
		for (int i=day; i < 32; i++)
			list.add(0.0f);
		
		changeScore(strDate);
		// This runs before the caller passes the list to setRecordList, so that call's redraw
		// already uses the new maximum.
		setChartMaxDrink(strDate);
		
		return list;
	}
	
	public void changeScore(String strDate) {
		float sum = 0.0f;
		float monthTotalDrink = 0.0f;
		List<ContentValues> data = dbManager.readRecord(strDate);
		float weight = Float.parseFloat(pref.getString("weight", "0"));
		float todayDrink = dbManager.getTodayTotalDrink(getTodayDate());
		// The target is 33 ml per unit of weight. For example, weight 60 gives 1980 ml, and 1485
		// ml drunk scores 75, which is medal B. This always uses today's total, whatever month is
		// shown. A weight of 0 means none is set, and scores 0.
		float todayScore = weight == 0 ? 0 : todayDrink / (33 * weight) * 100;
		float monthScore;
		String medal;
		
		if (todayScore >= 90.0f)
			rank.setImageResource(R.drawable.medal_a);
		else if (todayScore >= 70.0f)
			rank.setImageResource(R.drawable.medal_b);
		else if (todayScore >= 50.0f)
			rank.setImageResource(R.drawable.medal_c);
		else if (todayScore >= 40.0f)
			rank.setImageResource(R.drawable.medal_d);
		else
			rank.setImageResource(R.drawable.medal_f);
		
		String todayScoreText = new DecimalFormat("#.#").format(todayScore);
		scoreToday.setText(getResources().getString(R.string.graph_today_text) + 
				" : " + todayScoreText + "％ (" + (int)todayDrink + "㎖)");

		if (data.isEmpty() || data.size() == 0)
			monthScore = 0.0f;
		else {
			for (int i=0; i<data.size(); i++) {
				String recordDate = data.get(i).getAsString("date");
				float dateWeight = data.get(i).getAsFloat("weight");
				float dateTotal =  dbManager.getTodayTotalDrink(recordDate);
				
				monthTotalDrink += dateTotal;
				// Each day is scored against the weight stored with that record, a day stored
				// without one as 0. The month score is the mean over recorded days only, as is the
				// average drink.
				sum += dateWeight == 0 ? 0 : dateTotal / (33 * dateWeight) * 100;
			}
			monthScore = sum / data.size();
		}
		
		String monthScoreText = new DecimalFormat("#.##").format(monthScore);
		String monthDrinkText = new DecimalFormat("#.##").format((data.size() == 0 ? 0 : monthTotalDrink / data.size()));

		if (monthScore >= 90.0f)
			medal = "A";
		else if (monthScore >= 70.0f)
			medal = "B";
		else if (monthScore >= 50.0f)
			medal = "C";
		else if (monthScore >= 40.0f)
			medal = "D";
		else
			medal = "F";	
		
		scoreMonth.setText(getResources().getString(R.string.graph_average_text) + " : "
				+ medal + "(" + monthScoreText + "％, " + monthDrinkText + "㎖)");
	}
	
	public String getTodayDate() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat nowDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		
		return nowDate.format(date);
	}
	
	// MaxDrink값이 3500을 넘으면 다음 500 단위로 올리고, 아니면 3500으로 설정
	public void setChartMaxDrink(String date) {
		int maxDrink = dbManager.getMaxMonthDrink(date);

		if (maxDrink > 3500)
			maxDrink = maxDrink/500 * 500 + 500;
		else
			maxDrink = 3500;
		
		chart.setMaxValue(maxDrink);
	}
}
