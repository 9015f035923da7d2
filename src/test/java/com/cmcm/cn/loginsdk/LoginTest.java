package com.cmcm.cn.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alterel.PrefsManager;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.login.cloud.CloudRequest;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.report.ReportAcitivtyBroadCast;
import com.melratec.game.MainActivity;
import com.melratec.game.MainTabContainer;
import com.melratec.game.cn.R;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.logic.activity.AccountManagementActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kinfoc.data.builder.DataBuilder;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The login SDK against the stand-in sign-in server: phone number and SMS code through the
 * login screens, the session found again, a wrong code, an account login without an account, the
 * device account's token and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void pauseFramesAndAwaitTheDeviceAccount() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The SDK keeps one pending login callback: let the start's device login finish first.
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(await(() -> AppSaveAccountInfoUtils.getDeviceLoginAccessToken(app).isEmpty() ? null : "", 8000));
    }

    /** Signs in with WeChat as the coin centre does, with the code the WeChat stand-in handed back. */
    static UserInfoBean weChatLogin(String authCode) throws Exception {
        AtomicReference<UserInfoBean> user = new AtomicReference<>();
        LoginSDK.getInstance().loginWx(RuntimeEnvironment.getApplication(), authCode, "13", new LoginStateCallback() {
            @Override
            public void onError(int errcode, String errmsg) {
            }

            @Override
            public void onSuccess(UserInfoBean info) {
                user.set(info);
            }
        });
        return await(user::get, 8000);
    }

    static <T> T await(Callable<T> check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        T value = check.call();
        while ((value == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            value = check.call();
        }
        return value;
    }

    /** Types the number on the login screen and opens the code screen, which asks for a code. */
    static VerifycodeActivity openCodeScreen(LoginActivity login, String phone) throws Exception {
        login.phoneEdit.setText(phone);
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
                login.phoneEdit.getText().toString());
        server.takeRequests("/6/cgi/send_code");
        login.loginButton.performClick();
        ShadowActivity.IntentForResult next = Shadows.shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(VerifycodeActivity.class.getName(), next.intent.getComponent().getClassName());
        VerifycodeActivity code = Robolectric.buildActivity(VerifycodeActivity.class, next.intent).setup().get();
        RecordedRequest send = server.awaitRequest("/6/cgi/send_code", 5000);
        assertNotNull(send);
        assertTrue(send.getBody().clone().readUtf8().contains("name=" + phone));
        return code;
    }

    /** The code the server issued (it is recorded as the request comes in, stored just after). */
    static String issuedCode(String phone) throws Exception {
        return await(() -> server.login.lastCode(phone), 5000);
    }

    static void enterCode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.verify_code_edit)).setText(code);
        screen.findViewById(R.id.verify_code_btn).performClick();
    }

    static UserInfoBean sessionFromLocal() throws Exception {
        AtomicReference<Object> found = new AtomicReference<>();
        LoginSDK.getInstance().externalLoginFromLocal(new LoginStateCallback() {
            @Override
            public void onError(int errcode, String errmsg) {
                found.set(errcode);
            }

            @Override
            public void onSuccess(UserInfoBean info) {
                found.set(info);
            }
        }, RuntimeEnvironment.getApplication());
        Object result = await(found::get, 5000);
        return result instanceof UserInfoBean ? (UserInfoBean) result : null;
    }

    @Test
    public void aPhoneLoginWithTheIssuedCodeIsFoundAgainAsTheSession() throws Exception {
        // the phone is bound to the WeChat account signed in before (bind list 13 and 98)
        UserInfoBean weChat = weChatLogin("wx-code-phone-login");
        assertNotNull(weChat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "2")).setup().get();
        VerifycodeActivity screen = openCodeScreen(login, "13800001234");
        String code = issuedCode("13800001234");
        assertNotNull(code);
        enterCode(screen, code);
        assertTrue(await(screen::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());

        UserInfoBean session = sessionFromLocal();
        assertNotNull(session);
        assertEquals(weChat.getAccountId(), session.getAccountId());
        assertNotEquals(weChat.getToken(), session.getToken());
        // the number the session is bound to is kept beside it
        assertEquals("8613800001234", PrefsManager.getInstance().getPhoneNumber());
        assertFalse(session.getToken().isEmpty());

        // the coins tab's avatar now takes the user to the account screen, not to a login
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainTabContainer) main.findViewById(R.id.main_tab_container)).onTabItemClickListener.onTabItemClick(MainTabContainer.Tab.CASH_COIN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View cashPage = main.findViewById(R.id.rv_main);
        while (cashPage.findViewById(R.id.title_avater) == null) {
            cashPage = (View) cashPage.getParent();
        }
        Shadows.shadowOf(main).clearNextStartedActivities();
        cashPage.findViewById(R.id.title_avater).performClick();
        assertEquals(AccountManagementActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // back on the login screen, the OK result syncs the new login with the coin server
        server.takeRequests("/1/api/newest_login");
        Shadows.shadowOf(login).receiveResult(new Intent(login, VerifycodeActivity.class), Activity.RESULT_OK, null);
        assertNotNull(server.awaitRequest("/1/api/newest_login", 5000));
        assertNotNull(await(() -> server.awaitRequest("/1/api/coin/sync", 100), 5000));
    }

    @Test
    public void aWrongCodeGetsTheCodeError() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        VerifycodeActivity screen = openCodeScreen(login, "13900005678");
        String code = issuedCode("13900005678");
        String wrong = code.equals("000000") ? "111111" : "000000";
        server.takeRequests("/6/cgi/code_login");
        enterCode(screen, wrong);
        assertNotNull(server.awaitRequest("/6/cgi/code_login", 5000));
        String toast = await(ShadowToast::getTextOfLatestToast, 5000);
        assertEquals(screen.getString(R.string.error_verify_code), toast);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAccountLoginWithoutAnAccountIsToldItFailed() throws Exception {
        AtomicReference<String> error = new AtomicReference<>();
        LoginSDK.getInstance().loginTTg(RuntimeEnvironment.getApplication(), "access-token", "", new LoginStateCallback() {
            @Override
            public void onError(int errcode, String errmsg) {
                error.set(errmsg);
            }

            @Override
            public void onSuccess(UserInfoBean info) {
            }
        });
        assertNotNull(await(error::get, 5000));
    }

    @Test
    public void theStartGetsTheDeviceAccountAnAccessToken() throws Exception {
        // ServicesModule registered this device at the start and stored the token it got
        String token = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(RuntimeEnvironment.getApplication());
        assertTrue(token, token.startsWith("at-"));
        assertFalse(AppSaveAccountInfoUtils.getDeviceLoginSSOToken(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoBean user = weChatLogin("wx-code-logout");
        assertNotNull(user);
        assertTrue(UserInfoStore.getInstance(app).hasLoggedInUser());

        server.takeRequests("/6/cgi/logout");
        AtomicReference<Integer> status = new AtomicReference<>();
        LoginSDK.getInstance().logout(new CloudRequest.ResponseListener() {
            @Override
            public void onResponse(int type, int statuscode, String response, String loginType) {
                status.set(statuscode);
            }
        });
        RecordedRequest logout = server.awaitRequest("/6/cgi/logout", 5000);
        assertNotNull(logout);
        assertEquals(user.getToken(), logout.getRequestUrl().queryParameter("sso_token"));
        assertFalse(UserInfoStore.getInstance(app).hasLoggedInUser());
        assertEquals(null, sessionFromLocal());
        assertEquals(Integer.valueOf(200), await(status::get, 5000));
    }

    @Test
    public void aLoginScreenClosedAtOnceDoesNotCrashOnItsKeyboardCall() {
        // The screen asks for the keyboard 100 ms after it opens; the user backs out before that.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theTermsLinkOpensTheAgreementPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView terms = login.findViewById(R.id.login_phone_user_agreement);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(terms);
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(open);
        // the viewer action is the agreement page's
        assertEquals(SingleWebViewActivity.class.getName(),
                login.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        SingleWebViewActivity page = Robolectric.buildActivity(SingleWebViewActivity.class, open).setup().get();
        assertEquals(login.getString(R.string.about_user_terms),
                ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals("https://www.legal.example/protocol/site/user-agreement/",
                Shadows.shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theDailyAlarmReportsTheActiveAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long since = System.currentTimeMillis();
        // what the SDK's daily alarm sends
        app.sendBroadcast(new Intent(app, ReportAcitivtyBroadCast.class).putExtra("extra_from", 1));
        ShadowLooper.idleMainLooper();
        // a usage row: off Wi-Fi the stats client keeps it for later
        File dir = new File(DataBuilder.getInstance().context.getCacheDir(), "infoc");
        File row = await(() -> {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    if (name.startsWith("cm_cn_accsdk_active_") && Long.parseLong(name.substring(20, name.length() - 4)) >= since) {
                        return f;
                    }
                }
            }
            return null;
        }, 8000);
        assertNotNull(row);
        String text = new String(Files.readAllBytes(row.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("cm_cn_accsdk_active|") && text.contains("&uptime2="));
    }
}
