package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A toast drawn in its own window, for when the system does not show the app's toasts. The view
 * and duration are set by SafeToast; SafeToastManager shows the queued windows one after another.
 */
public final class WindowToast {

    public ToastWindow toast;
    public View view;
    public int duration;

    public WindowToast(Context context) {
        toast = new ToastWindow(context);
    }

    /**
     * The window of one toast: nextView is shown at gravity/offsets until onSecondaryAction.
     */
    public static final class ToastWindow {
        public View nextView;
        public int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        public int xOffset;
        public int yOffset;

        private final WindowManager windowManager;
        private View shownView;

        ToastWindow(Context context) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        /**
         * Shows nextView, replacing what this window showed before.
         */
        public void onPrimaryAction() {
            if (shownView == nextView) {
                return;
            }
            onSecondaryAction();
            if (nextView == null) {
                return;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.format = PixelFormat.TRANSLUCENT;
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.gravity = gravity;
            params.x = xOffset;
            params.y = yOffset;
            try {
                windowManager.addView(nextView, params);
                shownView = nextView;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the window.
         */
        public void onSecondaryAction() {
            if (shownView != null) {
                try {
                    windowManager.removeView(shownView);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                shownView = null;
            }
        }
    }
}
