/*
 * Keeps the home-screen widget redrawn on a timer and arranges for the service to come back if it
 * is stopped. While the service runs, a repeating alarm broadcasts the action that
 * Widget.onReceive treats as an alarm tick. On destroy that alarm is cancelled and a restart alarm
 * aimed at RestartServiceReceiver is set, and the next onCreate cancels it again.
 */
package com.obrovik.dailywater.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.obrovik.dailywater.main.fragment.today.TodayFragment;

public class DailyWaterService extends Service {
	
	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId) 
	{
		super.onStartCommand(_intent, _flags, _startId);
		
		// False means a start request only redraws the widget and never posts a reminder
		// notification.
		Widget.widgetUpdate(getApplicationContext(), false);
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent _intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	
		unregisterRestartAlarm();
		registerWidgetAlarm();
	}
	
	@Override
	public void onDestroy() 
	{		
	    super.onDestroy(); 
	    
	    registerRestartAlarm();
	    unregisterWidgetAlarm();
	}
	
	private void registerWidgetAlarm()
	{
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);   
		Intent intent = new Intent("dailywater.widget.UPDATE_ALL_WIDGET");
		PendingIntent sender = PendingIntent.getBroadcast(this, 2, intent, 0); 

		// Cancelling the same PendingIntent first (same action, request code 2) keeps a single
		// schedule when the service is created again.
		am.cancel(sender);
		
		// Fires at once, then every 60,000 × PERCENT_TO_MINUTE ms, which is once per
		// PERCENT_TO_MINUTE minutes; ELAPSED_REALTIME does not wake the device.
		am.setRepeating(
				AlarmManager.ELAPSED_REALTIME, 
				SystemClock.elapsedRealtime(), 
				1 * 60 * 1000 * TodayFragment.PERCENT_TO_MINUTE, 
		        sender);  
	}
	
	private void unregisterWidgetAlarm()
	{
		// Must match the intent used in registerWidgetAlarm so the same alarm is cancelled
		Intent intent = new Intent("dailywater.widget.UPDATE_ALL_WIDGET");
		PendingIntent sender = PendingIntent.getBroadcast(this, 2, intent, 0);
		
		AlarmManager am = (AlarmManager)this.getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}
	
	private void registerRestartAlarm() 
	{
		Intent intent = new Intent(this, RestartServiceReceiver.class);
		intent.setAction("ACTION.Restart.PersistentService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 1, intent, 0);
		
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 10 * 1000;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// First fires 10 s from now, then every second and wakes the device, until onCreate
		// cancels it through the matching action and request code 1.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000, sender);
	}

	private void unregisterRestartAlarm() 
	{
		Intent intent = new Intent(this, RestartServiceReceiver.class);
		intent.setAction("ACTION.Restart.PersistentService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 1, intent, 0);
		
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}
}
