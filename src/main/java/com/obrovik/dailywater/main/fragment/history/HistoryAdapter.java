/*
 * Binds one row per logged drink in a day's history list: a cup image picked from the entry's cup
 * name, the drink time on a 12-hour clock, the time gap to the entry after it, and the amount.
 * Rows are reused through convertView, so every call sets each field again. Entries are read by
 * position from the list given to the constructor, and the gap also reads the entry at position +
 * 1.
 */
package com.obrovik.dailywater.main.fragment.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovik.dailywater.R;
import com.obrovik.dailywater.setting.preference.CupPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends ArrayAdapter<HistoryItem> {
	/**
	 * The same list handed to the superclass; getView reads entries from it by position.
	 */
	private List<HistoryItem> logItemList;
	
	public HistoryAdapter(Context context, int textViewResourceId, List<HistoryItem> objects) {
		super(context, textViewResourceId, objects);
		logItemList = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // With a null parent, layout attributes on the row's root element are ignored.
	        v = vi.inflate(R.layout.list_history_adapter, null);
	    }
	    
	    ImageView cup = (ImageView) v.findViewById(R.id.log_cup);
	    TextView time = (TextView) v.findViewById(R.id.log_time);
	    TextView gap = (TextView) v.findViewById(R.id.log_time_gap);
	    TextView drink = (TextView) v.findViewById(R.id.log_drink);
	    
	    if (logItemList == null || logItemList.size() == 0) {
	    	return v;
	    }
	    
	    String cupName = logItemList.get(position).getCup();
	    
	    // A name that matches none of the CupPreference values falls back to the paper cup image.
	    if (cupName.equals(CupPreference.Cup.PAPER.value)) {
	    	cup.setImageResource(R.drawable.cup_paper);
	    }
	    else if (cupName.equals(CupPreference.Cup.GLASS.value)) {
	    	cup.setImageResource(R.drawable.cup_glass);
	    }
	    else if (cupName.equals(CupPreference.Cup.MUG.value)) {
	    	cup.setImageResource(R.drawable.cup_mug);
	    }
	    else if (cupName.equals(CupPreference.Cup.TUMBLER.value)) {
	    	cup.setImageResource(R.drawable.cup_tumbler);
	    }
	    else if (cupName.equals(CupPreference.Cup.BOTTLE.value)) {
	    	cup.setImageResource(R.drawable.cup_bottle);
	    }
	    else {
	    	cup.setImageResource(R.drawable.cup_paper);
	    }
	    
    	// US 12-hour form, so a drink at 21:05 shows as 09:05 PM.
    	SimpleDateFormat drinkTimeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(logItemList.get(position).getDrinkTime());
    	time.setText(drinkTimeFormat.format(calendar.getTime()));
	    
    	// Time gap to the next (older) entry, shown as hours:minutes
    	if (position < logItemList.size() - 1) {
    		// Whole minutes, truncated. 90 minutes gives "1:30", and 65 minutes "1:05".
    		long gapMinutes = (logItemList.get(position).getDrinkTime() -
    				logItemList.get(position + 1).getDrinkTime()) / (1000 * 60);
    		
    		long hour = gapMinutes / 60;
    		long min = gapMinutes % 60;
    		
    		// Visibility is set in both branches because a recycled row may arrive in the other
    		// state. The last entry hides its gap but keeps the space for it.
    		gap.setVisibility(View.VISIBLE);
    		gap.setText("\u2195" + String.format(Locale.US, "%d:%02d", hour, min));
    	}
    	else {
    		gap.setVisibility(View.INVISIBLE);
    	}
    	
	    drink.setText(logItemList.get(position).getDrinkAmount() + " \u3396");
	
		return v;
	}
}
