/*
 * A settings row for choosing a cup, with the cup's picture on the right and a list dialog of the
 * five cups. The choice is stored under "cup" as a Cup value, and each value also serves as the
 * key of that cup's capacity. Tapping a row in the dialog saves the choice and sends it to the
 * database, and closing the dialog redraws the picture from the stored value.
 */
package com.obrovik.dailywater.setting.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.obrovik.dailywater.R;
import com.obrovik.dailywater.db.DBManager;

import java.util.ArrayList;
import java.util.List;

public class CupPreference extends ListPreference {

	private static final String PREF_NAME = "cup";
	
	/**
	 * The order of the constants matches getCupArrayList and the indices used by onClick and the
	 * list adapter.
	 */
	public static enum Cup {
		PAPER("paper"),
		GLASS("glass"),
		MUG("mug"),
		TUMBLER("tumbler"),
		BOTTLE("bottle");
		
		public String value;

		Cup(String value)  {
			this.value = value;
		}
	}
	
	private List<CupItem> cupItemArray;
	private ImageView cupImage;
	private DBManager dbManager;
	public CupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_right_image);
		cupItemArray = getCupArrayList(context);
		dbManager = new DBManager(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		String cup = this.getSharedPreferences().getString(PREF_NAME, Cup.PAPER.value);
		cupImage = (ImageView)view.findViewById(R.id.cup_image);
		changePreference(cup);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Replaces the list's entries with this adapter, so the rows show each cup's picture and
		// capacity, and taps arrive in onClick below.
		ListAdapter listAdapter = new CupPreferenceListAdapter(getContext(), R.layout.preference_cup_adapter, cupItemArray);
		builder.setAdapter(listAdapter, this);
	}
	
	private List<CupItem> getCupArrayList(Context context) {
		List<CupItem> cupItemArray = new ArrayList<CupItem>();
		cupItemArray.add(new CupItem(context, R.string.setting_personal_cup_paper, R.drawable.cup_paper));
		cupItemArray.add(new CupItem(context, R.string.setting_personal_cup_glass, R.drawable.cup_glass));
		cupItemArray.add(new CupItem(context, R.string.setting_personal_cup_mug, R.drawable.cup_mug));
		cupItemArray.add(new CupItem(context, R.string.setting_personal_cup_tumbler, R.drawable.cup_tumbler));
		cupItemArray.add(new CupItem(context, R.string.setting_personal_cup_bottle, R.drawable.cup_bottle));
		return cupItemArray;
	}
	
	/**
	 * Saves only if the change listener accepts the value, and a refusal leaves both the
	 * preference and the database unchanged.
	 */
	public void setResult(String selectedItemValue) {
		 
		if (callChangeListener(selectedItemValue)) {
		  this.getSharedPreferences().edit().putString(PREF_NAME, selectedItemValue).commit();
		  dbManager.updateSelectedCup(selectedItemValue);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index of the tapped row: 0 to 4 map to the cups in list order, and any other value
		// such as a button id saves nothing.
		switch(which) {
		   case 0:
			    setResult(Cup.PAPER.value);
				break;
		   case 1:
			    setResult(Cup.GLASS.value);
			    break;
		   case 2:
			    setResult(Cup.MUG.value);
			    break;
		   case 3:
			    setResult(Cup.TUMBLER.value);
			    break;
		   case 4:
			    setResult(Cup.BOTTLE.value);
			    break;
		}
		// The dialog is closed at once, so a single tap both chooses and confirms.
		dialog.dismiss();
		super.onClick(dialog, which);
	}
	
	/**
	 * A value matching no cup leaves the current picture as it is.
	 */
	private void changePreference(String cup) {
		if (cup.equals(Cup.PAPER.value)) {
			cupImage.setImageResource(R.drawable.cup_paper);
		}  else if (cup.equals(Cup.GLASS.value)) {
			cupImage.setImageResource(R.drawable.cup_glass);
		}  else if (cup.equals(Cup.MUG.value)) {
			cupImage.setImageResource(R.drawable.cup_mug);
		}  else if (cup.equals(Cup.TUMBLER.value)) {
			cupImage.setImageResource(R.drawable.cup_tumbler);
		}  else if (cup.equals(Cup.BOTTLE.value)) {
			cupImage.setImageResource(R.drawable.cup_bottle);
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		String cup = this.getSharedPreferences().getString(PREF_NAME, Cup.PAPER.value);
		changePreference(cup);
	}
	
	/**
	 * Writes to the default shared preferences without calling the change listener or the
	 * database.
	 */
	public static void setCupPreference(Context context, String cup) {
		SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PREF_NAME, cup).commit();
	}
	

}
