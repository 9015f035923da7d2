/*
 * Launches the pending intent carried in the incoming intent's "real_action" extra, then closes at
 * once. The activity is only a pass-through and shows nothing. A pending intent that is already
 * cancelled is only logged.
 */
package ks.cm.antivirus.notification.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.log.AppLog;

public class ButtonRouterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The wrapped pending intent is read with the same "real_action" key that
		// NotificationReceiver uses.
		PendingIntent pendingIntent = NotificationReceiver.getRealIntent(intent);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			AppLog.debug("CMSNoti", "intent cancelled");
		}

		// The activity finishes whether or not the send succeeded, so it never stays on screen.
		finish();
	}
}
