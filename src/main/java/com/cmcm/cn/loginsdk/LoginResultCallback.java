/*
 * Closes the login screen when a theme request completes, and notifies LoginActivity's static
 * dismiss listener only when the result carries code 200.
 */
package com.cmcm.cn.loginsdk;

import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.cmcm.cn.loginsdk.theme.ThemeResult;

final class LoginResultCallback implements ThemeRequest.ThemeCallback<Object> {
    final LoginActivity activity;

    LoginResultCallback(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final Object result) {
        ThemeResult themeResult = (ThemeResult) result;
        // Finishing comes before the checks, so the screen closes even when the result is null, no
        // listener is set, or the code differs from 200.
        activity.finish();
        if (null != themeResult && null != LoginActivity.sDismissListener) {
            if (themeResult.code != 200) {
                return;
            }

            LoginActivity.sDismissListener.onDismiss();
        }
    }

    @Override
    public final void onFailure(final int code) {
        activity.finish();
        if (null != LoginActivity.sDismissListener) {
        }
    }
}
