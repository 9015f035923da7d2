/*
 * Keeps one IWXAPI, created on the first getInstance call and registered under the app id. Any
 * exception or error during creation is printed and swallowed, which can leave api null.
 */
package com.syrevan.com.zenvovik.login;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WXApiHolder {
    public IWXAPI api;
    private Context context;
    private static WXApiHolder instance;

    private WXApiHolder(Context context) {
        this.context = context;
        try {
            api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context is used; later calls return the existing holder and ignore
     * their argument.
     */
    public static WXApiHolder getInstance(Context context) {
        if (instance == null) {
            instance = new WXApiHolder(context);
        }
        return instance;
    }
}
