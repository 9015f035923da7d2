package com.melratec.game.cn.wxapi;

import static com.melratec.game.main.page.room.RoomClient.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.melratec.game.standin.StandInServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * WeChat's reply to a sign-in request, delivered to the app's entry activity as WeChat delivers it.
 * One test: the WeChat login receiver is registered once a process, on the first test's app.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /** WeChat's reply to the app, sent through the WeChat SDK's channel as WeChat sends it. */
    static Intent weChatReply(String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        MMessageActV2.Args reply = new MMessageActV2.Args();
        reply.targetPkgName = app.getPackageName();
        reply.bundle = new Bundle();
        resp.toBundle(reply.bundle);
        reply.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertTrue(MMessageActV2.send(app, reply));
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aReplyWithACodeLogsInAndOneWithoutLogsNobodyIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the SDK keeps one pending login: let the start's device login finish first
        until(() -> !AppSaveAccountInfoUtils.getDeviceLoginAccessToken(app).isEmpty());
        server.takeRequests("/6/cgi/third_login");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, weChatReply(null)).setup().get().isFinishing());
        ShadowLooper.idleMainLooper();
        assertNull(server.awaitRequest("/6/cgi/third_login", 1000));

        Intent reply = weChatReply("wx-code-entry");
        // the SDK sends it to <package>.wxapi.WXEntryActivity, which the manifest declares
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(reply, 0).activityInfo.name);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());
        until(LoginSDK::isWeChatLoginSP);
        assertTrue(server.awaitRequest("/6/cgi/third_login", 1000).getBody().readUtf8().contains("token=wx-code-entry"));
        assertTrue(UserInfoStore.getInstance(app).hasLoggedInUser());
    }
}
