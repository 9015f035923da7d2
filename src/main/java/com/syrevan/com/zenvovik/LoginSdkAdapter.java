package com.syrevan.com.zenvovik;

import android.content.Context;
import app.sdk.GameSdk;
import com.cmcm.cn.loginsdk.StringSupplier;

/**
 * Supplies the anti-fraud device id to the login SDK through getValue.
 */
public final class LoginSdkAdapter implements StringSupplier {
    Context context = GameSdk.getInstance().appContext;

    @Override
    public final String getValue() {
        // Needs CashCenter.delegate to be set before this is called.
        return CashCenter.getInstance().getSmDeviceId();
    }
}
