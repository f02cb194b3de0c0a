/*
 * An editable weight setting whose row shows the stored weight in ㎏. Each bind parses the stored
 * string, shows it and sends it to the database. onDialogClosed treats unparsable input as a
 * cancel, so the string stored under "weight" stays a number for the parsing in onBindView and in
 * getWeightFromSharedPreferences.
 */
package com.obrovik.dailywater.setting.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obrovik.dailywater.R;
import com.obrovik.dailywater.db.DBManager;

public class WeightPreference  extends EditTextPreference {
	
	DBManager dbManager;
	
	public WeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_right_text);
		dbManager = new DBManager(context);
	}
	
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// With nothing stored the default "0" shows as "0.0㎏".
		Float weight = Float.parseFloat(this.getSharedPreferences().getString("weight", "0"));
		TextView weightText = (TextView)view.findViewById(R.id.right_text);
		weightText.setText(weight + "㎏");
		dbManager.updateWeight(weight);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Empty or non-numeric text is not saved, so the stored weight always parses.
		try {
			Float.parseFloat(getEditText().getText().toString());
		} catch (NumberFormatException e) {
			// A cancelled result makes the base class drop the typed text instead of saving it.
			positiveResult = false;
		}
		super.onDialogClosed(positiveResult);
	}
	
	public static Float getWeightFromSharedPreferences(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("weight", "0"));
	}
}
