/*
 * Stores one whole-number percentage under "last_drink_percent", read back as 25 until something
 * has been saved.
 */
package com.obrovik.dailywater.setting.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LastDrinkPreference  {

	private static final String PREF_NAME = "last_drink_percent";
	
	public static int getLastDrinkPreference(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(PREF_NAME, 25);
	}

	public static void setLastDrinkPreference(Context context, int percent) {
		SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt(PREF_NAME, percent).commit();
	}
	
}
