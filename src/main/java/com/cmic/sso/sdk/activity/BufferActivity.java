/*
 * Shows a loading screen and runs the first SIM-based login attempt. If an 8-second timeout or the
 * user's cancel comes first, it ends with that result instead. onCreate checks READ_PHONE_STATE
 * and then calls startLogin, which reads the IMSI and calls AuthnHelper.login with loginCallback.
 * The callback either opens another login screen or hands the result to LoginHelper and finishes.
 * The callback, the timeoutTask Runnable and cancelLogin share the timedOut flag, and only the
 * first of them to set it acts. LoginHandler shows SMS tips and performs the timeout finish on the
 * thread that created it.
 */
package com.cmic.sso.sdk.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmic.sso.sdk.core.SdkManager;
import com.cmic.sso.sdk.login.AuthnHelper;
import com.cmic.sso.sdk.login.LoginCallback;
import com.cmic.sso.sdk.login.LoginHelper;
import com.cmic.sso.sdk.utils.DeviceInfoHelper;
import com.cmic.sso.sdk.utils.IntentUtils;
import com.cmic.sso.sdk.utils.LogUtils;
import com.cmic.sso.sdk.utils.PermissionUtils;
import com.cmic.sso.sdk.utils.ResourceUtils;
import com.cmic.sso.sdk.utils.SpUtils;
import com.cmic.sso.sdk.widget.LoadingView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BufferActivity extends BaseActivity {

    protected static final String TAG = "BufferActivity";
    private TextView titleNameText;
    private TextView switchButton;
    /**
     * 显示异常状况的文本
     */
    TextView exceptionText;
    /**
     * 加载的布局
     */
    private LoadingView loadAnimation;
    /**
     * 异常布局
     */
    LinearLayout exceptionLayout;
    /**
     * Text of the tip shown in the exception layout; message 3 clears it to "".
     */
    String tipText = "";
    /**
     * Created in onCreate. It carries the timeoutTask posts and messages 2 (show SMS tip), 3 (hide
     * tip) and 4 (finish with timeout result).
     */
    LoginHandler handler;
    private AuthnHelper authnHelper;
    private Context context;
    private Button returnButton;
    /**
     * The result passed on by finishWithResult; cancelLogin, timeoutTask or the callback's
     * fallback branch fills it first.
     */
    private JSONObject resultJson = null;
    private String authType = "";
    private Bundle loginBundle;
    /**
     * Gate for results. It is false while a login attempt is pending and true once a result,
     * timeout or cancel has been handled, so later callbacks are ignored.
     */
    private boolean timedOut;
    private boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authnHelper = AuthnHelper.getInstance(this);
        context = this;


        // The layout is looked up by name through ResourceUtils rather than by a generated R
        // constant.
        final int buffer_activity_id = ResourceUtils.getScreenID(this, "umcsdk_login_buffer");
        setContentView(buffer_activity_id);

        // Must come after setContentView because bindClickListeners uses findViewById.
        bindClickListeners(context);

        titleNameText = (TextView) findViewById(ResourceUtils.getId(this, "umcsdk_title_name_text"));
        switchButton = (TextView) findViewById(ResourceUtils.getId(this, "umcsdk_title_switch_button"));
        switchButton.setVisibility(View.INVISIBLE);
        returnButton = (Button) findViewById(ResourceUtils.getId(this, "umcsdk_title_return_button"));
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLogin();
            }
        });
        exceptionText = (TextView) findViewById(ResourceUtils.getId(this, "umcsdk_exception_text"));
        exceptionLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "umcsdk_exception_layout"));
        loadAnimation = (LoadingView) findViewById(ResourceUtils.getId(this, "umcsdk_load_animation"));
        loadAnimation.setVisibility(View.VISIBLE);
        loadAnimation.startAnimation(loadAnimation.animation);

        handler = new LoginHandler(this);

        // With no extras, loginBundle stays null and authType stays "".
        loginBundle = getIntent().getExtras();
        if (loginBundle != null) {
            authType = loginBundle.getString("authtype");
        }

        // Runtime permissions apply from Android M. Only READ_PHONE_STATE blocks the start; the
        // storage check is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean callStatePermission = PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_STATE");
            boolean storagePermission = PermissionUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            LogUtils.debug(TAG, "readPhoneState is " + callStatePermission + "\n" +
                    "readExternalStorage is " + storagePermission);

            if (!callStatePermission) {

                // Request code 1000 continues in onRequestPermissionsResult, which calls
                // startLogin whatever the user chose.
                ActivityCompat.requestPermissions(BufferActivity.this, new String[]{"android.permission.READ_PHONE_STATE"}, 1000);

                return;
            }
            startLogin();

        } else {
            startLogin();
        }


    }

    private void startLogin() {

        timedOut = false;
        // Arms the 8000 ms timeout. If no callback clears it, timeoutTask ends the screen with
        // 102507.
        handler.postDelayed(timeoutTask, 8000);
        LogUtils.debug("AuthnBusiness", "Logincheck");
        // The permission is checked again here because the request-1000 path arrives without
        // checking grantResults. Code 200005 falls to the callback's final branch and finishes
        // with the built result.
        if (!PermissionUtils.hasPermission(authnHelper.context, "android.permission.READ_PHONE_STATE")) {
            loginCallback.onResult("200005", "用户未授权READ_PHONE_STATE", loginBundle,
                    AuthnHelper.buildResult("200005", "用户未授权READ_PHONE_STATE"));
            LogUtils.debug("AuthnBusiness", "缺少必要权限---READ_PHONE_STATE");
            return;
        }
        SdkManager.getInstance().init(authnHelper.context);
        int loginType = loginBundle.getInt("logintype", 0);
        String imsi;
        // Login type 3 is the prefetch flow, so it reads the prefetched IMSI instead of the
        // current one.
        if (loginType == 3) {
            imsi = DeviceInfoHelper.getInstance(authnHelper.context).getPrefetchImsi();
        } else {
            imsi = DeviceInfoHelper.getInstance(authnHelper.context).getImsi();
        }
        if (TextUtils.isEmpty(imsi)) {
            // The literal test is always true, so only an authType containing "2" decides this
            // branch.
            if ("234".contains("2") && authType.contains("2")) {
                loginCallback.onResult("200002", "手机未安装SIM卡", loginBundle,
                        AuthnHelper.buildResult("200002", "手机未安装SIM卡"));
                return;
            }
            // Resets authtype to "0" in the bundle before 200010 or 200002 is reported to the
            // callback.
            loginBundle.putString("authtype", "0");
            if (loginType == 3) {
                loginCallback.onResult("200010", "imsi获取失败或者没有sim卡，预取号失败", loginBundle,
                        AuthnHelper.buildResult("200010", "imsi获取失败或者没有sim卡，预取号失败"));
                return;
            }
            LogUtils.debug("AuthnBusiness", "imsi为空，没有短信验证码登录功能，登录失败");
            loginCallback.onResult("200002", "手机未安装SIM卡", loginBundle,
                    AuthnHelper.buildResult("200002", "手机未安装SIM卡"));
            return;
        }
        // Stores the IMSI under "preimsi" and puts it in the bundle passed to AuthnHelper.login.
        SpUtils.putString(authnHelper.context, "preimsi", imsi);
        LogUtils.debug("AuthnBusiness", "imsi不为空，走首次登录流程");
        loginBundle.putString("imsi", imsi);
        authnHelper.login(authType, loginBundle, loginCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            startLogin();
        } else if (requestCode == 1001) {
            timedOut = false;
            handler.postDelayed(timeoutTask, 8000);
            if (PermissionUtils.hasPermission(this, "android.permission.SEND_SMS")) {
                loginBundle.putString("authtype", "4");
                authnHelper.login("4", loginBundle, loginCallback);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the login. Returning true consumes every key event, not only Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelLogin();
        }
        return true;
    }

    /**
     * Finishes at once with result code 102121, without waiting for the pending login.
     */
    final void cancelLogin() {
        // Once set, later results that would open another login screen are ignored, and
        // timedOut drops every other later result.
        cancelled = true;
        timedOut = true;
        resultJson = new JSONObject();
        try {
            resultJson.put("resultCode", "102121");
            resultJson.put("resultString", "用户取消登录");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finishWithResult();
    }

    private void finishWithResult() {

        // Removes any pending timeout so it cannot post message 4 after this result.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        String resultCode = resultJson.optString("resultCode");
        // optString gives "" for missing keys, so this is desc followed by resultString, or only
        // one of them.
        String message = resultJson.optString("desc") + resultJson.optString("resultString");
        LoginHelper.getInstance(this).startLogin(resultCode, message, loginBundle, resultJson);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Routes the login result by code. Only the first call while timedOut is false is handled; a
     * later timeout or cancel result is dropped.
     */
    LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onResult(String resultCode, String resultString, Bundle bundle, JSONObject result) {

            LogUtils.warn(TAG, "登录返回" + resultCode + "是否已经超时" + timedOut);
            if (!timedOut) {
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                timedOut = true;

                // Codes 200007 and 200012 switch to SMS verification-code login in OAuthActivity,
                // with logintype 2 and a reason text.
                if (resultCode.equals("200007") || resultCode.equals("200012")) {
                    if (cancelled) {
                        return;
                    }
                    LogUtils.info(TAG, "跳到短信验证码登录");
                    bundle.putString("authtype", "2");
                    bundle.putString("reasondynamicsms", "登录失败，请尝试短信验证码登录");
                    bundle.putInt("logintype", 2);
                    IntentUtils.startActivity(BufferActivity.this,"com.cmic.sso.sdk.activity.OAuthActivity",bundle);
                    finish();
                } else if ("200004".equals(resultCode)) {
                    if (cancelled) {
                        return;
                    }
                    bundle.putString("resultCode", resultCode);
                    IntentUtils.startActivity(BufferActivity.this,"com.cmic.sso.sdk.activity.LoginAuthActivity",bundle);
                    finish();
                } else if ("200003".equals(resultCode)) {
                    if (cancelled) {
                        return;
                    }
                    bundle.putString("resultCode", resultCode);
                    IntentUtils.startActivity(BufferActivity.this,"com.cmic.sso.sdk.activity.LoginAuthActivity",bundle);
                    finish();
                } else if ("103000".equals(resultCode)) {
                    if (cancelled) {
                        return;
                    }
                    bundle.putString("resultCode", resultCode);
                    IntentUtils.startActivity(BufferActivity.this,"com.cmic.sso.sdk.activity.LoginAuthActivity",bundle);
                    finish();
                } else if ("200002".equals(resultCode)) {
                    // This passes the result argument.
                    LoginHelper.getInstance(BufferActivity.this).startLogin(resultCode, resultString, bundle, result);
                    finish();

                } else if ("200006".equals(resultCode)) {
                    // For 200006 the callback bundle replaces loginBundle, so a later request-1001
                    // retry uses it.
                    loginBundle = bundle;

                    boolean permission = PermissionUtils.hasPermission(BufferActivity.this, "android.permission.SEND_SMS");
                    LogUtils.debug(TAG, "SEND_SMS is " + permission);
                    // Without SEND_SMS, message 2 shows a tip and request 1001 is sent. timedOut
                    // stays true, so no timeout runs until onRequestPermissionsResult arms one.
                    if (!permission) {
                        handler.sendEmptyMessageDelayed(2, 0);
                        ActivityCompat.requestPermissions(BufferActivity.this, new String[]{"android.permission.SEND_SMS"}, 1001);
                    } else {
                        // With SEND_SMS it re-opens the gate and re-arms the timer, then retries
                        // as authtype "4".
                        timedOut = false;
                        handler.postDelayed(timeoutTask, 8000);
                        loginBundle.putString("authtype", "4");
                        authnHelper.login("4", loginBundle, loginCallback);

                    }
                } else {
                    // Any other code, including the 200005 permission failure, is passed on as the
                    // result.
                    resultJson = result;
                    finishWithResult();
                }


            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the timeout here stops it from firing for a screen that is already destroyed.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (loadAnimation != null) {
            loadAnimation.setVisibility(View.GONE);
            loadAnimation.clearAnimation();
        }
        super.onDestroy();
    }

    /**
     * Runs on the handler's thread 8000 ms after being posted. It closes the gate first, so a
     * login result that arrives later is ignored, then stores 102507 and finishes through message
     * 4.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            resultJson = new JSONObject();
            try {
                resultJson.put("resultCode", "102507");
                resultJson.put("resultString", "请求超时");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(4);
        }
    };

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed screen in memory.
     * Messages that arrive after it is collected are ignored.
     */
    static final class LoginHandler extends Handler {
        WeakReference<BufferActivity> activityRef;

        LoginHandler(BufferActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            BufferActivity loginActivity = activityRef.get();
            if (loginActivity != null) {
                switch (msg.what) {

                    // Shows the SMS-permission tip and schedules message 3 to hide it after 5000
                    // ms.
                    case 2:
                        String s = "自动发送短信登录，请允许通过";
                        if (!TextUtils.isEmpty(s)) {
                            loginActivity.tipText = s;
                            loginActivity.exceptionText.setText(s);
                            loginActivity.exceptionLayout.setVisibility(View.VISIBLE);
                            loginActivity.handler.sendEmptyMessageDelayed(3, 5000);
                        }
                        break;
                    case 3:
                        loginActivity.tipText = "";
                        loginActivity.exceptionText.setText(loginActivity.tipText);
                        loginActivity.exceptionLayout.setVisibility(View.GONE);
                        break;
                    // Finishes with whatever resultJson holds, which timeoutTask has just set to
                    // 102507.
                    case 4:
                        loginActivity.finishWithResult();
                }
            }
        }
    }
}
