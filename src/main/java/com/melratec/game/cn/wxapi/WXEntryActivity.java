package com.melratec.game.cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrevan.com.zenvovik.login.WXApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's entry into the app, named as the WeChat SDK requires (package + ".wxapi.WXEntryActivity"):
 * WeChat's reply to an authorisation request goes to the SDK, and its code on to LoginManager's
 * WeChat login broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApiHolder.getInstance(getApplicationContext()).api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or refused authorisation has no code, which LoginManager ignores.
        if (resp instanceof SendAuth.Resp) {
            sendBroadcast(new Intent("com.melratec.game.anum.ui.login.receiver")
                    .putExtra("wechat_login_code", ((SendAuth.Resp) resp).code));
        }
    }
}
