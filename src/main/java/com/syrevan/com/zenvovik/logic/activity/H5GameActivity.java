/*
 * Hosts an HTML5 game in a full-screen WebView and passes game events from the page's JavaScript
 * to native reporting and ads. start builds the launch intent, and onCreate sets immersive window
 * flags, builds a FrameLayout holding the WebView and a hidden background view, registers
 * GameJsBridge and loads the url. The page then calls onGameStart, onGameEnd and showAdvertisement
 * on the bridge. onGameStart stores the server-issued id in knifeGameId, and onGameEnd sets
 * gameEndResult, which a delayed task and onResume reset to 0. onDestroy reports play time for
 * "fly_knife" urls, then detaches and destroys the WebView.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.model.Callbacks;
import com.syrevan.com.zenvovik.logic.model.GameStartRequest;
import com.syrevan.com.zenvovik.logic.model.KnifeGameStartBean;
import com.syrevan.com.zenvovik.logic.stats.H5GameAdStat;
import com.syrevan.com.zenvovik.logic.stats.H5GameResultPageStat;
import com.syrevan.com.zenvovik.widget.BaseWebView2;
import com.syrevan.com.zenvovik.widget.LoadingDialog;
import com.syrevan.com.zenvovik.widget.ProgressWebView;
import com.alterel.security.util.ClickThrottle;
import com.alterel.security.util.ScreenUtil;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.melratec.game.common.utils.ColorUtils;
import app.sdk.SdkFlags;
import app.sdk.ServerHosts;
import com.melratec.game.main.app.init.SdkInitializer;
import com.melratec.game.core.sdk.tasks.GameSdkTasks;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;
import app.sdk.GameSdk;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements WebViewUiCallback so the WebView reports page events here; most of these callbacks do
 * nothing, onCloseWindow finishes the activity and onReceivedError shows a toast.
 */
public class H5GameActivity extends Activity implements BaseWebView2.WebViewUiCallback {
    private FrameLayout rootLayout = null;
    private ProgressWebView webView = null;
    private LoadingDialog dialog;
    private PopupWindow popupWindow;
    /**
     * Stays 0 unless the loaded url contains "fly_knife"; onDestroy reports play time only when it
     * is above 0.
     */
    private long gameStartTime;
    private View backgroundView = null;
    /**
     * Set from the "tid" extra in onCreate; the bridge's onGameStart reads the same extra from the
     * intent rather than from this field.
     */
    private AtomicInteger gameTid = new AtomicInteger(0);
    private AtomicInteger adRequestCount = new AtomicInteger(0);

    /**
     * Integer.parseInt runs before the throttle check, so a non-numeric tid throws
     * NumberFormatException even when no launch would happen; "42" is stored as the int extra 42.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
     */
    public static void start(Context context, String tid, String url, int exchangeRate) {
        final int id = Integer.parseInt(tid);
        if (ClickThrottle.isAllowed()) {
            if (SdkFlags.debug) {
                SdkInitializer.init();
            }
            final Intent intent = new Intent();
            intent.putExtra("tid", id);
            intent.putExtra("url", url);
            intent.putExtra("exchangeRate", exchangeRate);
            intent.setClass(context, H5GameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Holds the last result passed to onGameEnd; a positive value marks a finished game that has
     * not yet been cleared by the 500 ms focus check or by onResume.
     */
    private AtomicInteger gameEndResult = new AtomicInteger(0);

    /**
     * uuid from the game-start response; null before onGameStart succeeds and reset to null when
     * the request fails.
     */
    private String knifeGameId = null;

    private int gameStatus = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags depend on API level: 19 and 20 get translucent status and navigation bars,
        // 21 and up draw the system bar backgrounds, and both lay out over the whole screen. Below
        // 19, flags stays 0 and addFlags changes nothing.
        int sdkVersion = Build.VERSION.SDK_INT;
        int flags = 0;
        if (sdkVersion == 19 || sdkVersion == 20) {
            flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (sdkVersion >= 21) {
            flags |= (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        getWindow().addFlags(flags);

        // 全屏模式。
        boolean shouldFullScreen = ScreenUtil.getNavigationBarHeight() != 0;

        // A nonzero navigation bar height turns on hiding the navigation bar and, from KitKat,
        // sticky immersive mode. With a height of 0, only the status bar is hidden, from Jelly
        // Bean on.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if (shouldFullScreen) {
            // 隐藏导航，按任意键后导航会再次显示。
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            // 隐藏状态栏。
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (sdkVersion >= Build.VERSION_CODES.KITKAT && shouldFullScreen) {
            // Android 4.4 以上的版本在全屏模式下使用沉浸式粘性模式。
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both "tid" and "url" keys must be present; otherwise the activity finishes before any
        // view exists, and the null checks in onDestroy cover that path.
        if (intent == null
                || intent.getExtras() == null
                || !intent.getExtras().containsKey("tid")
                || !intent.getExtras().containsKey("url")) {// 数据有问题，防止程序崩溃，直接关闭。
            finish();
            return;
        }


        this.gameTid.set(intent.getExtras().getInt("tid"));
        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 设置分发事件。
        this.rootLayout.setMotionEventSplittingEnabled(false);

        // Built on the application context, so the WebView does not hold a reference to this
        // Activity.
        this.webView = new ProgressWebView(getApplicationContext());
        // 隐藏webview的缩放控制器
        this.webView.getSettings().setDisplayZoomControls(false);
        // 设置webview无法支持缩放
        this.webView.getSettings().setSupportZoom(false);
        this.webView.setWebViewUiCallback(this);

        this.rootLayout.addView(this.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Full-size view added after the WebView, so it stacks above it. It starts INVISIBLE, and
        // nothing in this class changes its visibility.
        this.backgroundView = new View(this);
        this.backgroundView.setVisibility(View.INVISIBLE);
        ViewCompat.setBackground(this.backgroundView, new ColorDrawable(ColorUtils.adjust(Color.parseColor("#0D0521"))));
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        vParams.gravity = Gravity.BOTTOM;
        this.rootLayout.addView(this.backgroundView, vParams);

        this.setContentView(this.rootLayout);
        // The name "GameJSInterface" is what page scripts call and what onDestroy removes, so the
        // two strings must match.
        webView.addJavascriptInterface(new GameJsBridge(), "GameJSInterface");

        // A "url" key whose value is null passes the check above, so the fallback address, passed
        // through ServerHosts.rewrite, is used in that case.
        String url = getIntent() == null ? null : getIntent().getStringExtra(
                "url");
        if (url == null) {
            // 如果没有url，设置一个默认的url
            url = ServerHosts.rewrite("http://203.0.113.10:1337/games/Knife-Hit-Online/index_kb_game.html");
        }
        if (url.contains("fly_knife")) {
            gameStartTime = System.currentTimeMillis();
        }
        this.webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (gameStartTime > 0) {
            // Elapsed whole seconds by integer division: 2500 ms gives 2, while 999 ms gives 0 and
            // is not reported.
            long diff = (System.currentTimeMillis() - gameStartTime) / 1000;
            if (diff > 0) {
                CashCenter.getInstance().reportKnifeGameTime(diff);
            }
        }

        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        // Teardown order: detach the UI callback so no events reach the finished activity, load a
        // blank page, clear the static config callback through reflection, remove the bridge, stop
        // loading, destroy the WebView and drop the reference.
        if (this.webView != null) {
            this.webView.setWebViewUiCallback(null);
            this.webView.loadUrl("about:blank");
            // 释放webview引用的java对象
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    Field field = WebView.class.getDeclaredField("mWebViewCore");
                    field = field.getType().getDeclaredField("mBrowserFrame");
                    field = field.getType().getDeclaredField("sConfigCallback");
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Class<?> c = Class.forName("android.webkit.BrowserFrame");
                    Field field = c.getDeclaredField("sConfigCallback");
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            this.webView.removeJsInterface("GameJSInterface");
            this.webView.stopLoading();
            this.webView.destroy();
            this.webView = null;
        }

        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResumeWebView();
        if (webView != null) {
            webView.resumeTimers();
        }
        // A positive end result left from before the pause is reset to 0 when the activity returns
        // to the foreground.
        if (gameEndResult.get() > 0) {// 如果onResume的时候游戏已结束，直接恢复游戏状态
            // 设置游戏恢复状态
            gameEndResult.set(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.onPauseWebView();
    }

    @Override public final void onProgressChanged(int newProgress) {

    }

    @Override
    public final void onPageStarted() {
    }

    /**
     * Returning false lets the WebView load every navigation itself.
     */
    @Override public final boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override public final void onPageFinished(boolean canBack) {

    }

    @Override public final void onReceivedTitle(String title) {

    }

    @Override
    public final void onCloseWindow() {
        finish();
    }

    @Override
    public final void onReceivedError() {
        Toast.makeText(getApplicationContext(), getApplication().getString(R.string.network_error_wait_retry), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {

        // Back first dismisses a showing popup and only otherwise leaves the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is showing, every touch is swallowed without being dispatched to any
        // view.
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * webview中设置的js接口，供网页中的游戏调用java代码的桥梁类
     */
    final class GameJsBridge {

        /**
         * Runs on the WebView's JavaScript bridge thread, not the UI thread. Sends a
         * GameStartRequest with the "tid" extra, defaulting to 0. On success it reports the
         * result-page stat, even when the response is null, and stores the uuid; on error it
         * clears knifeGameId. Exceptions raised while building or sending the request are caught
         * and printed.
         */
        @android.webkit.JavascriptInterface
        public final void onGameStart() {

            try {

                GameStartRequest request = new GameStartRequest(GameSdk.getInstance().appContext, getIntent().getIntExtra("tid", 0));

                request.load(new Callbacks.SimpleCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ApiResponse response = (ApiResponse) result;
                        new H5GameResultPageStat().report();
                        if (response != null && response.data != null) {
                            knifeGameId = ((KnifeGameStartBean) response.data).uuid;
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        knifeGameId = null;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @android.webkit.JavascriptInterface
        public final void onGameEnd(final int result) {

            // 记录游戏结束状态
            gameEndResult.set(result);
            GameSdkTasks.getHandler(0).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 延迟后若窗口有焦点则清除结束状态
                    if (gameEndResult.get() > 0 && hasWindowFocus()) {
                        gameEndResult.set(0);
                    }
                }
            }, 500L);

        }

        @android.webkit.JavascriptInterface
        public final void showAdvertisement(int id) {
            switch (id) {
                case 0:
                    new H5GameAdStat((byte) 1).report();
                    UIInterstitialActivity.launchInterstitial(113, "113");
                    // Registration is skipped when the reporter instance is null.
                    if (AdEventReporter.getInstance() != null) {
                        AdEventReporter.getInstance().registerSettings("3535101", new AdLoadListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFailure(Counter counter) {

                            }
                        });
                    }
                    break;
                case 1:
                    // Reports stat 5, then loads a reward ad; once it is cached, it is shown over
                    // this activity. Showing reports 6 and 7 together, a click reports 8 and
                    // completion reports 9. Load errors are logged, while show errors are ignored.
                    GameSdkTasks.post(0, new Runnable() {
                        @Override
                        public void run() {
                            new H5GameAdStat((byte) 5).report();
                            AdCacheManager.getInstance().loadAd("3535152", 1, new RewardAdCallback() {
                                @Override
                                public void onLoad(RewardAdInfo rewardAdInfo) {

                                }

                                @Override
                                public void onCache(RewardAdInfo rewardAdInfo) {
                                    AdCacheManager.getInstance().showAd(H5GameActivity.this, rewardAdInfo, new RewardAdListener() {
                                        @Override
                                        public void onShow() {
                                            new H5GameAdStat((byte) 6).report();
                                            new H5GameAdStat((byte) 7).report();

                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {

                                        }

                                        @Override
                                        public void onComplete() {
                                            new H5GameAdStat((byte) 9).report();
                                        }

                                        @Override
                                        public void onClick() {
                                            new H5GameAdStat((byte) 8).report();
                                        }

                                        @Override
                                        public void onClose() {
                                            // After the ad closes, the same position is preloaded
                                            // with no callback so the next request can use a
                                            // cached ad.
                                            AdCacheManager.getInstance().preloadAd("3535152", 1, null);
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {

                                    AppLog.error("[ADLog]","msg:"+errorMsg);
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

}
