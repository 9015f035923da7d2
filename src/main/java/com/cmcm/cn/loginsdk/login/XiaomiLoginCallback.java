/*
 * Adapts the Xiaomi authorization result to the SDK login. On success, the auth code and the
 * stored platform go to LoginSDK's normal cloud login. On failure, the message goes to the
 * LoginStateCallback's onError.
 */
package com.cmcm.cn.loginsdk.login;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.device.MiuiDetector;

final class XiaomiLoginCallback implements MiuiDetector.Callback {
    final LoginStateCallback callback;
    final XiaomiLoginHandler handler;
    final String plat;

    XiaomiLoginCallback(XiaomiLoginHandler handler, String plat, LoginStateCallback callback) {
        this.handler = handler;
        this.plat = plat;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String authCode) {
        LoginSDK.getInstance().loginNormalFromCloud(this.plat, authCode, this.callback);
    }

    @Override
    public final void onFailure(String message) {
        // The error code is the message's hash code, and a null message would throw here.
        this.callback.onError(message.hashCode(), message.toString());
    }
}
