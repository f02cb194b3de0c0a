/*
 * Builds the rows of the cup list dialog, each with the cup's label, its current capacity in ㎖ and
 * its picture. Labels and pictures come from the given CupItem list, and the capacity is read from
 * shared preferences by row position, so row 0 must be paper and row 4 the bottle, as built in
 * CupPreference.
 */
package com.obrovik.dailywater.setting.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovik.dailywater.R;
import com.obrovik.dailywater.setting.preference.CupPreference.Cup;

import java.util.List;

public class CupPreferenceListAdapter extends ArrayAdapter<CupItem> {
	
	private List<CupItem> cupItemArray;
	private Context context;
	
	public CupPreferenceListAdapter(Context context, int resource,
			List<CupItem> objects) {
		super(context, resource, objects);
		this.cupItemArray = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		// Reuses a recycled row when the list offers one, and inflates a new one only otherwise.
		if(view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.preference_cup_adapter, null);
			
		}

		TextView name     = (TextView)  view.findViewById(R.id.cup_name);
		TextView capacity = (TextView)  view.findViewById(R.id.cup_capacity);
		ImageView cupImage = (ImageView)view.findViewById(R.id.cup_image);

		
		name.setText(cupItemArray.get(position).getName());
		// Read on every call, so a capacity saved in CapacityPreference shows the next time the
		// list is drawn.
		capacity.setText(getCupCapacityFromSharedPreferences(position) + "㎖");
		cupImage.setImageDrawable(cupItemArray.get(position).getDrawable());
		
		return view;
	}

	/**
	 * The defaults match CapacityPreference, and a position beyond 4 reads the paper capacity.
	 */
	private String getCupCapacityFromSharedPreferences(int position) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
 		String cupCapacity = "";
		switch(position) {
		    case 0:
		    	cupCapacity = pref.getString(Cup.PAPER.value, "170");
		    	break;
		    case 1:
		    	cupCapacity = pref.getString(Cup.GLASS.value, "180");
		    	break;
		    case 2:
		    	cupCapacity = pref.getString(Cup.MUG.value, "230");
		    	break;
		    case 3:
		    	cupCapacity = pref.getString(Cup.TUMBLER.value, "470");
		    	break;
		    case 4:
		    	cupCapacity = pref.getString(Cup.BOTTLE.value, "500");
		    	break;
		    default:
		    	cupCapacity = pref.getString(Cup.PAPER.value, "170");
		}
		
		return cupCapacity;
	}
	
}
