/*
 * Broadcast receiver for the notification actions CLICK, DELETE and AUTO_DISMISS, each keyed by a
 * "notification_id" extra, which defaults to -1. Each action may fire the wrapped "real_action"
 * pending intent, update or clear the NotificationStore record, and call dispatchToObservers with
 * event 1, 2 or 3 for statistics. scheduleAutoDismiss builds the per-id AUTO_DISMISS broadcast and
 * cancels its alarm, and NotificationController also calls it.
 */
package ks.cm.antivirus.notification.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.alterel.security.CmsBaseReceiver;
import com.alterel.security.alarm.AlarmHelper;
import com.drarivik.log.AppLog;

public class NotificationReceiver extends CmsBaseReceiver {

	public static PendingIntent getRealIntent(Intent intent) {
		return intent.getParcelableExtra("real_action");
	}

	@Override
	public final void onHandle(Context context, Intent intent) {
		String action = intent.getAction();
		int id = intent.getIntExtra("notification_id", -1);
		if (AppLog.isDebugEnabled()) {
			AppLog.debug("CMSNoti", "id:" + id + ", action:" + action);
			Bundle b = intent.getExtras();
			for (String key : b.keySet()) {
				AppLog.debug("CMSNoti", "key:" + key + ", value:" + b.get(key));
			}
		}

		switch (action) {
		case "CLICK":
			byte type = intent.getByteExtra("type", (byte)-1);
			AppLog.debug("CMSNoti", "handle click, intent type:" + type + ", id:" + id);
			// Type 1 skips closing system dialogs. Any other type, including the default -1, sends
			// the CLOSE_SYSTEM_DIALOGS broadcast before the real intent fires.
			if (type != 1) {
				context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
			}
			sendRealIntent(intent, id);
			// With auto-cancel, which is the default, the notification is cancelled with reason 1,
			// and that cancel also removes the stored record. Otherwise only the record is
			// removed, and the save runs on the store's executor.
			if (intent.getBooleanExtra("auto_cancel", true)) {
				NotificationController.SingletonHolder.INSTANCE.cancelAsync(id, 1);
			} else {
				NotificationStore.SingletonHolder.INSTANCE.remove(id, true);
			}
			scheduleAutoDismiss(context, id);
			intent.getExtras();
			// Event code 1 (clicked) for this id.
			NotificationController.SingletonHolder.INSTANCE.dispatchToObservers(1, id);
			break;
		case "DELETE":
			AppLog.debug("CMSNoti", "handle delete, id:" + id);
			sendRealIntent(intent, id);
			scheduleAutoDismiss(context, id);
			NotificationStore.SingletonHolder.INSTANCE.remove(id, true);
			intent.getExtras();
			NotificationController.SingletonHolder.INSTANCE.dispatchToObservers(2, id);
			break;
		case "AUTO_DISMISS":
			AppLog.debug("CMSNoti", "handle auto dismiss, id:" + id);
			// Reason 2 marks an automatic dismissal. Event 3 reports it as auto-dismissed.
			NotificationController.SingletonHolder.INSTANCE.cancelAsync(id, 2);
			intent.getExtras();
			NotificationController.SingletonHolder.INSTANCE.dispatchToObservers(3, id);
			sendRealIntent(intent, id);

			break;
		}
	}

	/**
	 * A missing "real_action" extra does nothing. A cancelled pending intent is logged and
	 * ignored.
	 */
	private static void sendRealIntent(Intent intent, int id) {
		PendingIntent pendingIntent = intent.getParcelableExtra("real_action");
		AppLog.debug("CMSNoti", "Send real intent, id:" + id + ", pending intent:" + pendingIntent);
		if (pendingIntent != null) {
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				AppLog.debug("CMSNoti", "Pending intent is cancelled:" + e.getMessage());
			}
		}
	}

	public static void scheduleAutoDismiss(Context context, int id) {
		// The request code is the id and the category is the id as a string, so each notification
		// gets its own broadcast pending intent. For example, id 42 uses code 42 and category
		// "42".
		Intent dismissIntent = new Intent(context, NotificationReceiver.class);
		dismissIntent.putExtra("notification_id", id);
		dismissIntent.setAction("AUTO_DISMISS");
		dismissIntent.addCategory(Integer.toString(id));
		// The extra is set to null, so an AUTO_DISMISS broadcast built here carries no real intent
		// to forward.
		dismissIntent.putExtra("real_action", (Parcelable)null);

		PendingIntent alarmPendingIntent = PendingIntent
				.getBroadcast(context, id, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmHelper.cancelAlarm(context, alarmPendingIntent);
	}
}
