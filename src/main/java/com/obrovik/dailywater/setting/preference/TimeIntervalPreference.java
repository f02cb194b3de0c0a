/*
 * A list setting for the reminder interval whose row shows the chosen entry's label on the right.
 * The stored value is a number of minutes in string form, and dividing it by 30 gives the entry
 * index. For example "60" shows the third entry and the default "0" the first, so the entries must
 * be listed in steps of 30.
 */
package com.obrovik.dailywater.setting.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obrovik.dailywater.R;

public class TimeIntervalPreference extends ListPreference {
	
	private static final String PREF_NAME = "interval";
	private TextView value;
	
	public TimeIntervalPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_right_text);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		value = (TextView)view.findViewById(R.id.right_text);
		int interval = Integer.parseInt(this.getSharedPreferences().getString(PREF_NAME, "0"));
		String valueText = this.getEntries()[interval / 30].toString();
		value.setText(valueText);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult) {
			// The row text is refreshed only on a confirmed choice, because a cancelled dialog
			// leaves the stored interval unchanged.
			int interval = Integer.parseInt(this.getSharedPreferences().getString(PREF_NAME, "0"));
			String valueText = this.getEntries()[interval / 30].toString();
			value.setText(valueText);
		}
	}
	
 
}
