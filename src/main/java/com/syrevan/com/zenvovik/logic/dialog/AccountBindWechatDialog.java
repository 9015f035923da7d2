package com.syrevan.com.zenvovik.logic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.login.WXApiHolder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Asks a phone-login user to bind WeChat, and on consent starts the WeChat authorisation; the
 * code comes back through the WeChat login broadcast. source: 1 account page, 2 withdraw page.
 */
public class AccountBindWechatDialog extends AlertDialog {

    private final int source;

    public AccountBindWechatDialog(final Activity activity, int source) {
        super(activity);
        this.source = source;
        setTitle(activity.getString(R.string.account_wechat));
        setMessage(activity.getString(R.string.account_bind_wechat_tip));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestAuth(activity);
                dismiss();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    private void requestAuth(Activity activity) {
        IWXAPI api = WXApiHolder.getInstance(activity.getApplicationContext()).api;
        if (api == null) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bind_wechat_" + source;
        api.sendReq(req);
    }
}
