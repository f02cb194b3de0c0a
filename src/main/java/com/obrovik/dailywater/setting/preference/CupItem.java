package com.obrovik.dailywater.setting.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of the cup picker: a localized name and its drawable, both loaded once in the
 * constructor.
 */
public class CupItem {
	
	private String name;
	private Drawable resId;
	
	public CupItem(Context context, int nameId, int drawableId) {
		this.name = context.getResources().getString(nameId);
		// Despite its name, resId holds the loaded Drawable, not a resource id.
		this.resId =  context.getResources().getDrawable(drawableId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getResId() {
		return resId;
	}

	public void setResId(Drawable resId) {
		this.resId = resId;
	}


	
}
