/*
 * Holds one choice for the cup list, with its label string and picture loaded once from resource
 * ids at construction.
 */
package com.obrovik.dailywater.setting.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CupItem {
	
	private String name;
	private Drawable drawable;
	
	public CupItem(Context context, int nameId, int drawableId) {
		this.name = context.getResources().getString(nameId);
		this.drawable =  context.getResources().getDrawable(drawableId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}


	
}
