/*
 * A settings row that shows the selected cup's capacity and opens a dialog to edit it. onBindView
 * reads the cup name stored under "cup" and that cup's capacity, and onBindDialogView then fills
 * the dialog from that capacity, so the row must be bound before the dialog opens. Capacities are
 * stored as strings keyed by the cup's own value, such as "mug". A confirmed edit is written to
 * that key, copied to "capacity", and also sent to the database.
 */
package com.obrovik.dailywater.setting.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovik.dailywater.R;
import com.obrovik.dailywater.db.DBManager;
import com.obrovik.dailywater.setting.preference.CupPreference.Cup;

public class CapacityPreference extends DialogPreference {

	/**
	 * cupName and capacity are refreshed on each bind and read again when the dialog closes.
	 */
	private Context	 context;
	private String   cupName;
	private String   capacity;
	private TextView capacityText;
	private EditText editCapacity;
	private DBManager dbManager;
	
	public CapacityPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		setLayoutResource(R.layout.preference_right_text);
		setDialogLayoutResource(R.layout.preference_capacity_dialog);

		this.context = context;
		dbManager = new DBManager(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(context);
		cupName = pref.getString("cup", Cup.PAPER.value);
		capacity = getCupCapacityFromSharedPreferences(context, cupName);
		
		capacityText = (TextView)view.findViewById(R.id.right_text);
		capacityText.setText( capacity +"㎖");
	}
	

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		ImageView cupImage = (ImageView)view.findViewById(R.id.cup_image);
		editCapacity = (EditText)view.findViewById(R.id.cup_capacity);
		
		setCupImage(cupImage);
		editCapacity.setText(this.capacity);
		// Places the cursor after the last digit, so typing appends to the current value.
		editCapacity.setSelection(this.capacity.length());
		
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult)  {
			SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(context);
			String text = editCapacity.getText().toString();
			float newCapacity;
			// Empty or non-numeric text is not saved anywhere, and the old capacity stays.
			try {
				newCapacity = Float.parseFloat(text);
			} catch (NumberFormatException e) {
				return;
			}
			// The raw text is kept rather than the parsed float, so "250" stays "250" and does not
			// become "250.0".
			this.capacity = text;
			
			// The per-cup key feeds the row and the list dialog, and "capacity" holds the value
			// for the current cup.
			pref.edit().putString(this.cupName, this.capacity).commit();
			pref.edit().putString("capacity", this.capacity).commit();
			dbManager.updateCupCapacity(cupName, newCapacity);
		}
	}
	
	private void setCupImage(ImageView cupImage) {

		SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the cup again, so a cup chosen after the last bind is the one the saved capacity
		// goes to.
		cupName = pref.getString("cup", Cup.PAPER.value);
		if (cupName.equals(Cup.PAPER.value)) {
			cupImage.setImageResource(R.drawable.cup_paper);
		}  else if (cupName.equals(Cup.GLASS.value)) {
			cupImage.setImageResource(R.drawable.cup_glass);
		}  else if (cupName.equals(Cup.MUG.value)) {
			cupImage.setImageResource(R.drawable.cup_mug);
		}  else if (cupName.equals(Cup.TUMBLER.value)) {
			cupImage.setImageResource(R.drawable.cup_tumbler);
		}  else if (cupName.equals(Cup.BOTTLE.value)) {
			cupImage.setImageResource(R.drawable.cup_bottle);
		} else {  // default
			cupImage.setImageResource(R.drawable.cup_paper);
		}
	}

	
	/**
	 * Each cup has its own default, used until a value is saved: for "mug" with nothing stored the
	 * result is "230". An unknown name falls back to the paper key and its default of "170".
	 */
	public static String getCupCapacityFromSharedPreferences(Context context, String cupName) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String cupCapacity = "";
		if (cupName.equals(Cup.PAPER.value)) {
			cupCapacity = pref.getString(Cup.PAPER.value, "170");
		} else if (cupName.equals(Cup.GLASS.value)) {
			cupCapacity = pref.getString(Cup.GLASS.value, "180");
		} else if (cupName.equals(Cup.MUG.value)) {
			cupCapacity = pref.getString(Cup.MUG.value, "230");
		} else if (cupName.equals(Cup.TUMBLER.value)) {
			cupCapacity = pref.getString(Cup.TUMBLER.value, "470");
		} else if (cupName.equals(Cup.BOTTLE.value)) {
			cupCapacity = pref.getString(Cup.BOTTLE.value, "500");
		} else { // default
			cupCapacity = pref.getString(Cup.PAPER.value, "170");
		}
		
		return cupCapacity;
	}

	/**
	 * Uses capacityText from the last onBindView, so the row must have been bound before this is
	 * called.
	 */
	public void setCapacity(String cupName) {
		this.capacity = getCupCapacityFromSharedPreferences(context, cupName);
		this.capacityText.setText(this.capacity + "㎖");
	}
	
}
