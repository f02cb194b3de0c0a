/*
 * Draws the widget's water and plant images from today's intake records and posts a reminder
 * notification when the water level has run out. widgetUpdate reads today's rows through DBManager
 * and works out percent as drink ÷ (33 × weight) × 100. It lowers that percent by one for each
 * PERCENT_TO_MINUTE minutes since the newest record and picks a water image in quarter steps.
 * calcPoint sums the credited minutes to pick the plant image. Only the UPDATE_ALL_WIDGET
 * broadcast passes the alarm flag that lets widgetUpdate call alarm, and alarm is also gated by
 * isActiveTime and the "notification" preference.
 */
package com.obrovik.dailywater.widget;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.obrovik.dailywater.R;
import com.obrovik.dailywater.db.DBManager;
import com.obrovik.dailywater.main.MainActivity;
import com.obrovik.dailywater.main.fragment.today.TodayFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Widget extends AppWidgetProvider 
{
	public void onUpdate(
			Context _context, 
			AppWidgetManager _appWidgetManager,
			int[] _appWidgetIds)
	{
		// This only attaches a tap action that opens MainActivity; the images are set by
		// widgetUpdate.
		super.onUpdate(_context, _appWidgetManager, _appWidgetIds);	

	    for (int i = 0; i < _appWidgetIds.length; i++) 
	    {
	    	int widgetId = _appWidgetIds[i];
	    	
	    	Intent intent = new Intent(_context, MainActivity.class);
	    	PendingIntent pendingIntent 
	    		= PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	    	RemoteViews remoteView 
	    		= new RemoteViews(_context.getPackageName(), R.layout.widget_layout);
	    	remoteView.setOnClickPendingIntent(R.id.widget, pendingIntent);
	    	
	    	_appWidgetManager.updateAppWidget(widgetId, remoteView);
	    }
	}
	
	public void onReceive(Context _context, Intent _intent) 
	{
		// The base class still dispatches the standard widget broadcasts before every action,
		// known or not, leads to a full redraw below.
		super.onReceive(_context, _intent);
		
		String action = _intent.getAction();
        
		if (action != null && action.equals("dailywater.widget.UPDATE_ALL_WIDGET"))
		{
			widgetUpdate(_context, true);
		}
		else
		{
			widgetUpdate(_context, false);
		}
	       
	} 

	/**
	 * Redraws every instance of this provider at once through its ComponentName, not one widget ID
	 * at a time.
	 */
	public static void widgetUpdate(Context _context, boolean _isAlarm)
	{
		RemoteViews widgetView = new RemoteViews(_context.getPackageName(), R.layout.widget_layout);
		ComponentName thisWidget = new ComponentName(_context, Widget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(_context);

		DBManager dbManager = new DBManager(_context);
		List<ContentValues> data = null;
		float percent = 0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat nowDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		String strDate = nowDate.format(date);
		
		// Row 0 is taken as the newest record: its "time" is the last drink, and calcPoint
		// measures gaps with that order.
		data = dbManager.readToday(strDate);
		if (data != null && data.isEmpty() == false)
		{
			int drink = data.get(0).getAsInteger("drink");
			float weight = dbManager.getRecordWeight(strDate);
			// Example: drink 990 with weight 60 gives 990 ÷ 1980 × 100 = 50. The divisor is a
			// float, so the division is not truncated.
			percent = drink / (33.0f * weight) * 100;
		}
		
		// Zero covers both no rows and a zero drink total, and both are drawn as empty.
		if (percent > 0)
		{
			long lastDrinkTime = data.get(0).getAsLong("time");

			long elapsedTime = now - lastDrinkTime;
			long elapsedTimeMin = elapsedTime / 1000 / 60; 
			// Integer division drops partial steps, so the level falls by whole percents only.
			float waterPercent = percent - (elapsedTimeMin / TodayFragment.PERCENT_TO_MINUTE);
					
			// The remaining share of the last level picks the image. Example: percent 40 with
			// waterPercent 30 gives 75, which is not above 75, so water075 is shown.
			if (waterPercent / percent * 100 > 75)
			{
				widgetView.setImageViewResource(
						R.id.widget_water, 
						R.drawable.widget_water100);
			}
			else if (waterPercent / percent * 100 > 50)
			{
				widgetView.setImageViewResource(
						R.id.widget_water, 
						R.drawable.widget_water075);
			}
			else if (waterPercent / percent * 100 > 25)
			{
				widgetView.setImageViewResource(
						R.id.widget_water, 
						R.drawable.widget_water050);
			}
			else if (waterPercent / percent * 100 > 0)
			{
				widgetView.setImageViewResource(
						R.id.widget_water, 
						R.drawable.widget_water025);
			}
			else
			{
				widgetView.setImageViewResource(
							R.id.widget_water, 
							R.drawable.widget_water000);
				
				// A notification needs all three: the alarm tick, the "notification" setting (on
				// by default) and the current time inside the waking window.
				if(_isAlarm && 
						pref.getBoolean("notification", true) && 
						isActiveTime(_context))
				{
					alarm(_context);
				}		
			}
		}
		else
		{
			widgetView.setImageViewResource(
					R.id.widget_water, 
					R.drawable.widget_water000);
			
			if(_isAlarm && 
					pref.getBoolean("notification", true) && 
					isActiveTime(_context))
			{
				alarm(_context);
			}		
		}
		
		// Points run from 30, 50, 70 and 90 up to the higher plant images.
		int point = calcPoint(data);
		
		if (point >= 90)
		{ 
			widgetView.setImageViewResource(
					R.id.widget_plant, 
					R.drawable.widget_plant05);
		}
		else if (point >= 70)
		{
			widgetView.setImageViewResource(
					R.id.widget_plant, 
					R.drawable.widget_plant04);
		}
		else if (point >= 50)
		{
			widgetView.setImageViewResource(
					R.id.widget_plant, 
					R.drawable.widget_plant03);
		}
		else if (point >= 30)
		{
			widgetView.setImageViewResource(
					R.id.widget_plant, 
					R.drawable.widget_plant02);
		}
		else if (data.isEmpty() == false)
		{
			widgetView.setImageViewResource(
					R.id.widget_plant, 
					R.drawable.widget_plant01);
		}
		else
		{
			// With no rows at all, the plant slot shows the empty-water image.
			widgetView.setImageViewResource(
					R.id.widget_plant, 
					R.drawable.widget_water000);
		}

		Intent intent = new Intent(_context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		widgetView.setOnClickPendingIntent(R.id.widget, pendingIntent);

		// The new RemoteViews replaces the whole widget state, so the tap intent is attached again
		// here.
		manager.updateAppWidget(thisWidget, widgetView); 
	   }
	
	public static boolean isActiveTime(Context _context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		
		// Both times are counted in minutes after midnight; the defaults are 480 (08:00) and 1260
		// (21:00).
		int wakeTime = pref.getInt("wake_time.hour", 8) * 60 
				+ pref.getInt("wake_time.minute", 0);
		int sleepTime = pref.getInt("sleep_time.hour", 21) * 60 
				+ pref.getInt("sleep_time.minute", 0);
		
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat nowDate = new SimpleDateFormat("HH:mm", Locale.US);
		String[] hourMinute = nowDate.format(date).split(":");
		int nowTime = Integer.parseInt(hourMinute[0]) * 60 + Integer.parseInt(hourMinute[1]);
		
		// Both ends count as active, so 21:00 exactly still allows a reminder with the defaults.
		if (nowTime >= wakeTime
				&& nowTime <= sleepTime)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@SuppressLint("NewApi") 
	public static void alarm(Context _context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		
		// The weight is stored as a string preference. The default "0" skips the whole reminder,
		// because the goal 33 × weight would be zero.
		float weight = Float.parseFloat(pref.getString("weight", "0"));
				
		if(weight != 0)// 기록이 있으면
		{
			DBManager dbManager = new DBManager(_context);
			
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat nowDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			String strDate = nowDate.format(date);
				
			int totalDrink = dbManager.getTodayTotalDrink(strDate);
			
			String msg = _context.getResources().getString(R.string.noti);
			// Example: weight 60 and 750 drunk gives "750㎖ / 1980㎖".
			String subMsg = totalDrink + "㎖ / " 
					+ (int)(33.0f * weight) + "㎖";
	    	
	    	Intent intent = new Intent(_context, MainActivity.class);
	    	PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	float percent = totalDrink / (33.0f * weight) * 100;	    	
	    	
	    	Notification notification = new Notification
				.Builder(_context)
				.setContentTitle(msg)
				.setContentText(subMsg)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pendingIntent)
				.build();
	    	
	    	// Preference "method": 0 is sound only, 1 is vibration only, and 2 (the default) is
	    	// both. Any other value gives a silent notification.
	    	int method = Integer.parseInt(pref.getString("method", "2"));
	    	if (method == 0 || method == 2)
	    	{
	    		notification.defaults |= Notification.DEFAULT_SOUND;
	    	}
	    	if (method == 1 || method == 2)
	    	{
	    		notification.defaults |= Notification.DEFAULT_VIBRATE;
	    		notification.vibrate = new long[] { 1000, 1000 };
	    		
	    	}
	    	
			Log.d("[DailyWater] alarm", percent + "");

	    	// The notification is built every time but posted only below 90% of the goal. The
	    	// fixed ID 1 makes each new post replace the previous one.
	    	if (percent < 90f)
	    	{
				NotificationManager notiManager = 
						(NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.notify(1, notification);
	    	}
		}
	}

	/**
	 * Credits each record with the minutes it lasted. For the newest record that is the time up to
	 * now, and for each later record it is the gap to the record just before it, so the list must
	 * run newest first. Each record's credit is capped at round(percent) × PERCENT_TO_MINUTE.
	 * Dividing the total by PERCENT_TO_MINUTE turns it into points, so a record with percent 10
	 * adds at most 10.
	 */
	private static int calcPoint(List<ContentValues> _list)
	{
		int elapsedTime = 0;
		long now = System.currentTimeMillis();
		
		// An empty or null list leaves the total at zero, so the result is 0.
		if (_list == null || _list.size() == 0){}
		else
		{ 
			int minutes = (int)((now - _list.get(0).getAsLong("time")) / 1000 / 60);
			if (Math.round(_list.get(0).getAsFloat("percent")) > minutes / TodayFragment.PERCENT_TO_MINUTE)
			{
				elapsedTime += minutes;
			}
			else
			{
				elapsedTime += Math.round(_list.get(0).getAsFloat("percent")) * TodayFragment.PERCENT_TO_MINUTE;
			}
	
			if (_list.size() >= 2)
			{	
				for(int i=1; i < _list.size(); i++)
				{
					minutes = (int)((_list.get(i-1).getAsLong("time") 
							- _list.get(i).getAsLong("time")) 
							/ 1000 / 60);
					
					if (Math.round(_list.get(i).getAsFloat("percent")) 
							> minutes / TodayFragment.PERCENT_TO_MINUTE)
					{
						elapsedTime += minutes;
					}
					else
					{
						elapsedTime += Math.round(_list.get(i).getAsFloat("percent")) * TodayFragment.PERCENT_TO_MINUTE;
					}
				}
			}
		}
		
		return elapsedTime / TodayFragment.PERCENT_TO_MINUTE;
	}
}
