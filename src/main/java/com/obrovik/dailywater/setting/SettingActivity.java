package com.obrovik.dailywater.setting;

import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.obrovik.dailywater.R;
import com.obrovik.dailywater.setting.preference.CapacityPreference;

/**
 * Settings screen. A cup change is handed on to the capacity row, so it shows the new cup's
 * capacity.
 */
public class SettingActivity extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);

		final CapacityPreference capacity = (CapacityPreference) findPreference("capacity");
		findPreference("cup").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				capacity.setCapacity((String) newValue);
				return true;
			}
		});
	}
}
