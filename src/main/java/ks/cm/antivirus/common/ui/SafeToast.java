package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.sdk.GameSdk;

/**
 * A toast that still shows when the system drops the app's toasts (its notifications are turned
 * off): then it is a WindowToast queued by SafeToastManager, else a plain Toast.
 */
public final class SafeToast {

    public WindowToast windowToast;
    public Toast toast;

    public SafeToast(Context context) {
        if (useCustomToast()) {
            windowToast = new WindowToast(context);
        } else {
            toast = new Toast(context);
        }
    }

    /**
     * True when the app's notifications, and with them its system toasts, are off.
     */
    public static boolean useCustomToast() {
        return !NotificationManagerCompat.from(GameSdk.getInstance().appContext).areNotificationsEnabled();
    }

    public static SafeToast makeText(Context context, CharSequence text, int duration) {
        SafeToast safeToast = new SafeToast(context);
        Toast plain = Toast.makeText(context, text, duration);
        if (safeToast.windowToast != null) {
            View view = plain.getView();
            if (view == null) {
                // Newer platforms draw text toasts themselves and give no view: make a plain one.
                TextView textView = new TextView(context);
                textView.setId(android.R.id.message);
                textView.setText(text);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(0xCC333333);
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding / 2, padding, padding / 2);
                view = textView;
            }
            safeToast.windowToast.view = view;
            safeToast.windowToast.duration = duration;
        } else {
            safeToast.toast = plain;
        }
        return safeToast;
    }

    public void setView(View view) {
        if (windowToast != null) {
            windowToast.view = view;
        } else {
            toast.setView(view);
        }
    }

    public void setDuration(int duration) {
        if (windowToast != null) {
            windowToast.duration = duration;
        } else {
            toast.setDuration(duration);
        }
    }
}
