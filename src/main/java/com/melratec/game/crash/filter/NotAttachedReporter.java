/*
 * Reports a not-attached-to-window-manager crash. It adds the class of the activity held by the
 * message's ActivityClientRecord when reflection can read it.
 */
package com.melratec.game.crash.filter;

import android.app.Activity;
import android.os.Build;
import android.os.Message;

import com.alterel.security.util.ReflectUtil;
import com.melratec.game.crash.MyCrashHandler;

public final class NotAttachedReporter implements Runnable {
    /**
     * Stored but not read by run.
     */
    final NotAttachedCrashFilter filter;
    final Message message;
    final Throwable throwable;

    public NotAttachedReporter(NotAttachedCrashFilter filter, Message message,
            Throwable throwable) {
        this.filter = filter;
        this.message = message;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        try {
            // On API 14 and above the method returns here, and it reports only when an activity
            // was found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Activity activity = (Activity)
                        ReflectUtil.on("android.app.ActivityThread$ActivityClientRecord",
                                this.message.obj).field("activity");
                if (activity != null) {
                    MyCrashHandler.getInstance().reportCustomException(this.throwable,
                            "act = " + activity.getClass().getCanonicalName());
                }
                return;
            }
        } catch (ReflectUtil.ReflectException reflectException) {
            // Only ReflectException is caught; it falls through to the generic report below.
            reflectException.printStackTrace();
        }
        // Reached below API 14 or after a reflection failure.
        MyCrashHandler.getInstance().reportCustomException(this.throwable,
                "IllegalArgumentException:***not attached to window manager");
    }
}
