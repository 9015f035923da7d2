/*
 * Hosts a web page in a WebView and gives it a JavaScript bridge named cm_web_app to check
 * connectivity, read login and device details as JSON, start login, show toasts and launch an
 * interstitial ad. gotoLogin sets loginPending, and the next onResume either calls the page's
 * addPoints() if a user is now logged in or reloads. Each resume also requests an ad and reports
 * the attempt.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.syrevan.com.zenvovik.ad.BackgroundRunner;
import com.cmcm.ad.AdSdkCore;
import com.melratec.game.cn.report.WheelAdDisplayReport;
import com.cmcm.ad.common.util.AppEnv;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.Counter;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.LoginActivity;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.List;

public class SlyderAdventuresActivity extends WrapperWebviewActivity implements BackgroundRunner.Callback {

    /**
     * Set by the bridge when login starts, then read and cleared in onResume so the login result
     * is handled once.
     */
    boolean loginPending = false;

    @Override
    public final void onWebViewCreated() {
        super.onWebViewCreated();
        // Held weakly so the singleton runner can reach this screen without keeping it alive.
        BackgroundRunner.getInstance().activityRef = new WeakReference<>(this);
        // Page scripts reach the bridge as cm_web_app; only methods marked @JavascriptInterface
        // are callable.
        webView.addJavascriptInterface(new WebAppInterface(this), "cm_web_app");
    }

    /**
     * Bridge methods run on the WebView's JavaScript thread, not the main thread, so UI work is
     * posted with runOnUiThread.
     */
    public final class WebAppInterface {

        Activity activity;

        public WebAppInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public boolean isNetworkAvailable() {
            // Stays false with no activity, no connectivity service, no usable network or any
            // exception.
            boolean ret = false;
            try {
                if (null != activity) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null == connectivityManager) {
                        return ret;
                    }
                    NetworkInfo network = connectivityManager.getActiveNetworkInfo();
                    boolean hasNetwork = false;
                    if (network != null && network.isAvailable() && network.isConnected()) {
                        hasNetwork = true;
                    }
                    if (!hasNetwork) {
                        if (null != activity) {
                            // Without a network, handlePageFinished is posted to the main thread
                            // and false is returned.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handlePageFinished();
                                }
                            });
                        }
                    } else {
                        ret = true;
                    }
                }
            } catch (Exception e) {
            }
            return ret;
        }

        @JavascriptInterface
        public void gotoLogin() {
            // Flagged before login starts so the following onResume knows it follows a login
            // attempt.
            loginPending = true;
            LoginActivity.start((Context) SlyderAdventuresActivity.this, "3");
        }

        @JavascriptInterface
        public String getUserandAndroidInfo() {
            UserInfoBean userInfoBean = UserInfoStore.getInstance(activity).getLoggedInUser();
            JsonObject jsonObject = new JsonObject();
            // The token is sent only when a stored user exists and the store reports a login;
            // otherwise app_token is an empty string.
            if (userInfoBean != null && isLoggedIn()) {
                jsonObject.addProperty("app_token", userInfoBean.getAccessToken());
            } else {
                jsonObject.addProperty("app_token", "");
            }
            jsonObject.addProperty("apkversion", Integer.valueOf(ZenvoVikRepository.getAppVersion()));
            jsonObject.addProperty("apkchannel", Integer.valueOf(AppChannelUtils.getChannelId()));
            jsonObject.addProperty("xaid", AppChannelUtils.getAndroidId(activity));
            jsonObject.addProperty("businessid", "YOUR_BUSINESS_ID");
            jsonObject.addProperty("device_token", AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context));
            jsonObject.addProperty("task_conf_id", "29");
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void showToast(final String message) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void showInterstitialAd() {
            // Passes no placement ids, so the ad request uses placement "109".
            UIInterstitialActivity.launchInterstitial(109);
        }
    }

    @Override
    public final void loadNavigateUrl() {
        if (webView != null) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:tryAgain()");
                    }
                });
            } catch (Exception ignored) {
            }

        }
    }

    public static void openFinanceUrl(String url) {
        Intent intent = new Intent(AppEnv.getContext(), SlyderAdventuresActivity.class);
        // The context comes from AppEnv, not an Activity, so the new-task flag is needed to start
        // an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("finance_navigate_url", url);
        AppEnv.getContext().startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reports code 1 and requests an ad; only a failed load reports code 2.
        if (AdSdkCore.getInstance() != null) {
            WheelAdDisplayReport.report((byte) 1);
            AdSdkCore.getInstance().createAd("3535100", new AdLoadCallback() {
                @Override
                public final void onSuccess(List<AdItem> adItems) {
                }

                @Override
                public final void onError(Counter counter) {
                    WheelAdDisplayReport.report((byte) 2);
                }
            }, false);
        }
        // Both branches clear the flag, so only the first resume after gotoLogin acts: a logged-in
        // user triggers addPoints(), otherwise the page reloads.
        if (loginPending) {
            if (isLoggedIn()) {
                if (webView != null) {
                    webView.loadUrl("javascript:addPoints()");
                }
                loginPending = false;
            } else {
                reload();
                loginPending = false;
            }
        }
    }

    private boolean isLoggedIn() {
        return UserInfoStore.getInstance(context).hasLoggedInUser();
    }

}
