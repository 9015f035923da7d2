/*
 * Recognizes a specific view-state restore crash during activity launch and reports it with the
 * throwable's own message.
 */
package com.melratec.game.crash.filter;

import android.os.Message;
import android.text.TextUtils;

import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.crash.hook.CrashMessageCodes;

public final class ViewStateCrashFilter extends BaseCrashFilter {

    public static boolean handleViewStateCrash(Throwable throwable, Message message) {
        // 判断是否为已知的View状态恢复崩溃
        try {
            boolean isKnowCrash = true;
            // A throwable with no message counts as a match, as in the bad-token filter.
            if (throwable.getMessage() != null) {
                isKnowCrash = isViewStateError(throwable.getMessage());
            }
            if (isKnowCrash && null != message) {
                // Messages other than launch-activity return false with no report.
                if (message.what != CrashMessageCodes.LAUNCH_ACTIVITY) {
                    return false;
                }
                // With no message text the crash still counts as handled, but nothing is reported.
                if (!TextUtils.isEmpty(throwable.getMessage())) {
                    MyCrashHandler.getInstance().reportCustomException(throwable, throwable.getMessage());
                }
                return true;
            }
        } catch (Throwable reportThrowable) {
            MyCrashHandler.getInstance().reportCustomException(throwable,
                    "ActivityManager$StartFailException");
        }
        return false;
    }

    /**
     * True only when the text contains both the wrong-state-class phrase and the MyTargetActivity
     * marker; null or empty text gives false.
     */
    public static boolean isViewStateError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        if ((msg.contains("Wrong state class, expecting View State but received class") &&
                msg.contains("MyTargetActivity"))) {
            return true;
        }
        return false;
    }
}
