/*
 * On each broadcast it receives, this receiver sets up the alarms again through its own
 * AlarmReceiver, using the broadcast's context.
 */
package com.ralvidor.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	AlarmReceiver alarm = new AlarmReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		alarm.setupSkipBoAlarms(context);
	}

}
