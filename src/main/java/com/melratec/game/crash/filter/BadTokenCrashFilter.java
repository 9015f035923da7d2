/*
 * Recognizes window bad-token crashes raised while an activity launches and reports them with the
 * activity class and window type.
 */
package com.melratec.game.crash.filter;

import android.app.Activity;
import android.os.Build;
import android.os.Message;
import android.view.WindowManager;

import com.alterel.security.util.ReflectUtil;
import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.crash.hook.CrashMessageCodes;

public final class BadTokenCrashFilter extends BaseCrashFilter {

    public static boolean handleBadToken(Throwable throwable, Message message) {
        try {
            boolean isKnowCrash = true;
            // A throwable with no message counts as a match; otherwise the message must contain
            // the running-activity text.
            if (throwable.getMessage() != null) {
                isKnowCrash = throwable.getMessage().contains(
                        "is not valid; is your activity running?");
            }
            if (isKnowCrash && null != message) {
                // Only launch-activity messages on API 14 and above are handled; anything else
                // returns false with no report.
                if (message.what != CrashMessageCodes.LAUNCH_ACTIVITY
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return false;
                }
                // Reads, by reflection, the activity field of the ActivityClientRecord carried in
                // message.obj.
                Object activity = ReflectUtil.on("android.app.ActivityThread$ActivityClientRecord", message.obj).field("activity");
                // Stays -1 when the activity, its window, its decor view or a WindowManager layout
                // param is missing.
                int windowType = -1;
                if (activity != null && ((Activity) activity).getWindow() != null &&
                        ((Activity) activity).getWindow().getDecorView() != null &&
                        (((Activity) activity).getWindow().getDecorView().getLayoutParams() instanceof WindowManager.LayoutParams)) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams)
                            ((Activity) activity).getWindow().getDecorView().getLayoutParams();
                    windowType = lp.type;
                }
                MyCrashHandler.getInstance().reportCustomException(
                        throwable, "act = " + (activity != null ? ((Activity) activity).getClass().getCanonicalName() : null)
                                + " windowType:" + windowType
                );
                // True tells the caller the crash was handled after reporting.
                return true;
            }
        } catch (Throwable reportThrowable) {
            // If any step throws, the crash is reported with a fixed label and false is returned.
            MyCrashHandler.getInstance().reportCustomException(
                    throwable, "WindowManager$BadTokenException");
        }
        return false;
    }
}
