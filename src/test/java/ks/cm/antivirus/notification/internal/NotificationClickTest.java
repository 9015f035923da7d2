package ks.cm.antivirus.notification.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * A notification's click goes through NotificationReceiver (or, for a button, through
 * ButtonRouterActivity), which fires the notification's real action.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {

    static PendingIntent realAction(Application app, String page) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("melratec://" + page)).setPackage(app.getPackageName());
        return PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void aClickFiresTheRealAction() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("CLICK").setPackage(app.getPackageName())
                .putExtra("notification_id", 7).putExtra("type", (byte) 2)
                .putExtra("real_action", realAction(app, "tasks")));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("melratec://tasks", started.getDataString());
        // the shade is collapsed first (every type but 1)
        boolean collapsed = false;
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            collapsed |= "android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(sent.getAction());
        }
        assertTrue(collapsed);
    }

    @Test
    public void aButtonFiresTheRealActionThroughTheRouter() {
        Application app = RuntimeEnvironment.getApplication();
        ButtonRouterActivity router = Robolectric.buildActivity(ButtonRouterActivity.class,
                new Intent(app, ButtonRouterActivity.class).putExtra("real_action", realAction(app, "wallet")))
                .setup().get();
        assertTrue(router.isFinishing());
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("melratec://wallet", started.getDataString());
    }
}
