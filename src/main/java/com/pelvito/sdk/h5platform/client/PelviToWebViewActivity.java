/*
 * Full-screen activity that hosts an H5 game in a BridgeWebView. onCreate reads the app id, title,
 * URL and orientation from the launching intent. It builds a WebClientHelper, which pulls the
 * host's callbacks and listener from SdkRegistry, then picks a bridge for the URL and loads it.
 * Lifecycle events go to the bridge, the ClientListener and the ClientCallbacks, while onStart,
 * onStop and the exit back press add up play time in the helper, which onDestroy reports through
 * onSessionEnd. A first back press only shows a toast, and a second within two seconds restores
 * the original orientation and finishes.
 */
package com.pelvito.sdk.h5platform.client;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.pelvito.sdk.R;
import com.pelvito.sdk.jsapi.GameJsBridge;
import com.pelvito.sdk.jsapi.GameWebViewConfigurator;
import com.pelvito.sdk.jsapi.WebViewBridge;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PelviToWebViewActivity extends Activity {

    /**
     * Set to the newest instance in each onCreate and read through SdkRegistry.getActivityRef;
     * being a weak reference, it does not keep a finished activity alive, and get() can return
     * null.
     */
    public static WeakReference<Activity> activityRef;
    private WebViewBridge bridge;
    private WebClientHelper helper;
    private ViewGroup rootView;

    private String url;
    private String appId;
    private String title;

    /**
     * Requested orientation from extra_orientation; only SCREEN_ORIENTATION_LANDSCAPE selects
     * landscape, and every other value ends up requesting portrait.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Orientation the activity had before onCreate changed it, restored when the user exits with
     * the back key.
     */
    private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * show the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<>(this);

        appId = getIntent().getStringExtra("extra_app_id");
        title = getIntent().getStringExtra("extra_title");
        url = getIntent().getStringExtra("extra_url");
        orientation = getIntent().getIntExtra("extra_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The helper must exist before anything below reads its fields; its constructor throws if
        // SdkRegistry has no ClientListener, so the host must register one before launching this
        // activity.
        helper = new WebClientHelper(this);
        Intent intent = getIntent();
        if (helper.callbacks != null) {
            helper.callbacks.onNewIntent(intent);
        }

        // full screen layout with a transparent status bar
        if (helper.activityRef.get() != null) {
            // helper.activityRef points at this activity, so these flags change its own window: on
            // Lollipop and later the layout runs under a transparent status bar and the action bar
            // is hidden, and on KitKat the status bar is made translucent instead.
            Activity activity = helper.activityRef.get();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                ActionBar actionBar = activity.getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        setContentView(R.layout.activity_pelvito_webview);

        rootView = (ViewGroup) findViewById(R.id.rl_root);

        BridgeWebView webView = (BridgeWebView) findViewById(R.id.web_view);

        // Only ACTION_DOWN and ACTION_MOVE are passed to the callbacks; returning false leaves the
        // event to the WebView, so the game still receives every touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && helper.callbacks != null) {
                    helper.callbacks.onTouch(motionEvent);
                }
                return false;
            }
        });

        // The host may supply an ad view, which is added as the last child of rl_root, after the
        // views from the layout; a null result adds nothing.
        View adView = null;
        if (helper.callbacks != null) {
            adView = helper.callbacks.createAdView();
        }
        if (adView != null) {
            rootView.addView(adView);
        }

        // One fixed game URL is served through GameWebViewConfigurator; any other URL, null
        // included, gets a GameJsBridge bound to the app id.
        if ("http://theme.example/push/kb-Knife/games/Knife-Hit-Online/index.html".equals(url)) {
            bridge = new GameWebViewConfigurator(webView);
        } else {
            bridge = new GameJsBridge(webView, appId);
        }

        // initWebView runs before loadUrl, so with GameJsBridge the JS handlers are registered
        // before the page's scripts can call them.
        bridge.initWebView();
        if (bridge != null) {
            bridge.loadUrl(url);
        }

        // record game id and title
        helper.appId = appId;
        // These values are kept on the helper so onDestroy can send them in the session-end
        // parameters.
        helper.title = title;
        getIntent();
        if (helper.callbacks != null) {
            helper.callbacks.onGameCreate();
        }

        // Read before any change below, so the back-key exit can restore the orientation requested
        // when the activity was launched.
        originalOrientation = getRequestedOrientation();
        // layout config
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Example: with extra_orientation LANDSCAPE on a portrait activity, landscape is
            // requested; with any other value, portrait is requested only when the current request
            // differs.
            if (helper.activityRef.get() != null
                    && helper.activityRef.get().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                helper.activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            }
        } else if (helper.activityRef.get() != null
                && helper.activityRef.get().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            helper.activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens a play period; onStop adds its length to playTime, so time spent in the background
        // is not counted.
        helper.startTime = System.currentTimeMillis();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // helper.activityRef is this activity, so on KitKat and later these flags are set on this
        // window again each time it regains focus.
        if (helper.activityRef != null) {
            Activity activity = helper.activityRef.get();
            if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // immersive sticky full screen with hidden navigation
                activity.getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the play period opened in onStart. Example: onStart at 10000 ms and onStop at
        // 70000 ms add 60000 ms to playTime.
        long elapsed = System.currentTimeMillis() - helper.startTime;
        helper.playTime += elapsed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded in the order bridge, clientListener, callbacks, and onPause uses the
        // same order.
        if (bridge != null) {
            bridge.onResume();
        }
        if (helper.clientListener != null) {
            helper.clientListener.onResume();
        }
        if (helper.callbacks != null) {
            helper.callbacks.onResumeActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bridge != null) {
            bridge.onPause();
        }
        if (helper.clientListener != null) {
            helper.clientListener.onPause();
        }
        if (helper.callbacks != null) {
            helper.callbacks.onPauseActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // KEY_PLAYTIME is the accumulated milliseconds, and since onStop normally runs before
        // onDestroy the last period is included; KEY_SOURCE is the launching intent's extra_from,
        // or 0 when the extra or the activity is missing.
        if (helper.callbacks != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("KEY_PLAYTIME", helper.playTime);
            params.put("KEY_GAMETITLE", helper.title);
            params.put("KEY_GAMEID", helper.appId);
            params.put("KEY_SOURCE", helper.getActivityIntent() != null ? helper.getActivityIntent().getIntExtra("extra_from", 0) : 0);
            helper.callbacks.onSessionEnd(params);
        }
        if (helper.clientListener != null) {
            helper.clientListener.onDestroy();
        }
        if (bridge != null) {
            bridge.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: with lastBackPressTime 0, a press at 10000 ms shows the toast and stores 10000;
        // a press at 11500 ms is only 1500 ms later, so it falls through and exits, while a press
        // at 13000 ms would show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // first press trigger toast
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.press_back_key_toast, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
            // reset orientation
            setRequestedOrientation(originalOrientation);
            // record play time
            long currentTimeMillis = System.currentTimeMillis();
            // The current period is closed and startTime moved to now, so the onStop that follows
            // finish adds only the time after this press instead of counting the period twice.
            long elapsed = currentTimeMillis - helper.startTime;
            helper.startTime = currentTimeMillis;
            helper.playTime += elapsed;
            if (helper.callbacks != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("KEY_PLAYTIME", helper.playTime);
                params.put("KEY_GAMETITLE", helper.title);
                params.put("KEY_GAMEID", helper.appId);
                helper.callbacks.onBackPressed();
            }
            finish();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }

        // Every other key keeps the default Activity behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
