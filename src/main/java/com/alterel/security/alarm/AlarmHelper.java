/*
 * Static wrappers around the system AlarmManager; each one fetches it through the application
 * context and does nothing when the context or service is missing.
 */
package com.alterel.security.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final public class AlarmHelper {

	private static final Set<PendingIntent> scheduledIntents = new CopyOnWriteArraySet<PendingIntent>();

	public static void setAlarm(Context context, long triggerAtMillis, PendingIntent pendingIntent) {
		AlarmManager am = getAlarmManager(context);
		if (am == null) return;
		try {
			// RTC uses wall-clock time and does not wake the device; an exception from the alarm
			// service is swallowed.
			am.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
		} catch ( Exception e) {
		}
	}

	public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
		AlarmManager am = getAlarmManager(context);
		if (am == null) return;
		// Unlike setAlarm, cancel is not wrapped, so its exceptions reach the caller.
		am.cancel(pendingIntent);
	}

	public static void setRepeatingAlarm(Context context, long triggerAtMillis, PendingIntent pendingIntent) {
		AlarmManager am = getAlarmManager(context);

		if (am == null) {
			return;
		}
		// repeats every 4 hours
		am.setRepeating(AlarmManager.RTC, triggerAtMillis, 1000 * 60 * 60 * 4, pendingIntent);
	}

	private static AlarmManager getAlarmManager(Context context) {
		AlarmManager am = null;
		// A null context yields null, which every caller treats as no alarm service.
		if (context == null) return am;
		// Going through the application context avoids holding on to an activity or receiver
		// context.
		Object service = context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if (service != null)
			am = (AlarmManager) service;
		return am;
	}

}
