/*
 * Each broadcast posts one notification that opens SkipBoActivity when tapped, and
 * setupSkipBoAlarms schedules that broadcast. Both sides build their PendingIntent with request
 * code 0 and FLAG_UPDATE_CURRENT, so every call refers to the one intent the system keeps. Because
 * the notification id is fixed, a reminder that is still showing is replaced rather than stacked.
 * setupSkipBoAlarms cancels before it schedules, so calling it on every launch restarts the daily
 * cycle.
 */
package com.ralvidor.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralvidor.googleplay.skipbo.free.R;
import com.ralvidor.skipBo.SkipBoActivity;

/**
 * The reminder alarm: setupSkipBoAlarms schedules it once a day, and each broadcast posts the
 * game's notification, which opens the game when tapped.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * Android 8.0 and later post only through a channel, and this id names the one channel the
	 * receiver creates.
	 */
	static final String CHANNEL_ID = "reminder";
	/**
	 * A fixed id means each new reminder replaces the one before it in the shade.
	 */
	static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent open = new Intent(context, SkipBoActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_IMMUTABLE is required for PendingIntents from API 31, and FLAG_UPDATE_CURRENT
		// reuses the existing intent for request code 0.
		PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		// Channels exist only from API 26. Calling createNotificationChannel again with the same
		// id does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}

		// setAutoCancel removes the notification once it is tapped.
		builder.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.notification_title))
				.setContentText(context.getString(R.string.notification_text))
				.setContentIntent(content)
				.setAutoCancel(true);

		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public void setupSkipBoAlarms(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The intent and request code match the ones scheduled earlier, so the cancel below finds
		// the earlier alarm.
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Replaces any reminder set before, so the next one comes a day from now.
		alarmManager.cancel(alarm);
		// RTC_WAKEUP wakes the device. The first alarm fires one day after now, and later ones
		// come about daily, because the system may shift inexact alarms to batch them.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarm);
	}
}
