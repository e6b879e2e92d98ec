/*
 * Checks the daily reminder through Robolectric's shadows: launching SkipBoActivity schedules an
 * alarm, and firing its PendingIntent by hand posts a notification with the game's title, text,
 * icon and channel, which when tapped starts SkipBoActivity. The boot test sends
 * ACTION_BOOT_COMPLETED without launching anything, then checks that a daily RTC_WAKEUP alarm
 * aimed at AlarmReceiver is scheduled.
 */
package com.ralvidor.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ralvidor.googleplay.skipbo.free.R;
import com.ralvidor.skipBo.SkipBoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder: the alarm the game sets posts the notification that opens the game; a boot sets the alarm again. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A shadow over the real AlarmManager, so scheduled alarms can be inspected and their
	 * PendingIntents sent.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));

	@Test
	public void alarmPostsTheReminderAndATapOpensTheGame() throws Exception
	{
		Robolectric.buildActivity(SkipBoActivity.class).setup();
		// Sends the alarm's PendingIntent at once instead of waiting for its time; idling the
		// looper then lets the receiver run and post the notification.
		alarms.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(AlarmReceiver.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notification_text), notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
		assertEquals(AlarmReceiver.CHANNEL_ID, notification.getChannelId());

		// Cleared first, so the activity checked next can only have been started by the tap.
		shadowOf(app).clearNextStartedActivities();
		notification.contentIntent.send();
		assertEquals(SkipBoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootCompletedSchedulesTheAlarmAgain()
	{
		// No activity was launched, so nothing is scheduled yet, and any alarm found below came
		// from the boot broadcast.
		assertNull(alarms.peekNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm repeats once per day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
