/*
 * A list setting whose row shows the name of the chosen entry on the right. The stored value is a
 * number in string form used as an index into the entries, and "2", the third entry, is used when
 * nothing is stored. The text is set when the row is bound and again after a confirmed choice, so
 * the row updates without being bound again.
 */
package com.obrovik.dailywater.setting.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obrovik.dailywater.R;

public class NotificationMethodPreference extends ListPreference {
	
	private static final String PREF_NAME = "method";
	private TextView value;
	
	public NotificationMethodPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_right_text);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		value = (TextView)view.findViewById(R.id.right_text);
		// Needs a stored value that parses as an int within the entries array.
		int methodIndex = Integer.parseInt(this.getSharedPreferences().getString(PREF_NAME, "2"));
		String valueText = this.getEntries()[methodIndex].toString();
		value.setText(valueText);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult) {
			int methodIndex = Integer.parseInt(this.getSharedPreferences().getString(PREF_NAME, "2"));
			String valueText = this.getEntries()[methodIndex].toString();
			value.setText(valueText);
		}
	}
	
 
}
