package com.obrovik.dailywater.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Answers the restart alarm that DailyWaterService arms when it is destroyed.
 */
public class RestartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, DailyWaterService.class));
	}
}
