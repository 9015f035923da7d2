/*
 * Full-screen web page for app and ad content that can show over the lock screen. Static helpers
 * pack the URL, title and extra message into an intent; onCreate builds an AppWebView from it,
 * colours the status bar, rejects intents whose extras cannot be read and starts usageTimer.
 * Resume and pause are forwarded to the WebView by reflection while usageTimer accumulates visible
 * time, and destroy tears the WebView down. onActivityResult hands picked files and images back to
 * the page, and onNewIntent reloads the same widget with new parameters.
 */
package com.cmcm.ad.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.common.util.BroadcastManager;
import com.cmcm.ad.common.util.timing.data.TimingSnapshot;
import com.cmcm.ad.market.widget.AppWebView;
import com.cmcm.ad.webview.BaseWebView;
import com.cmcm.ad.utils.rom.DeviceUtils;
import com.cmcm.ad.utils.rom.RomUtils;

public class MarketAppWebActivity extends EventBasedActivity {

    private AppWebView webWidget;
    private boolean intentValid = true;
    private TimingSnapshot usageTimer;

    /**
     * Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK because there is no task
     * to join; this intent is the one onCreate hands to AppWebView.
     */
    public static void openWebPage(Context context, String url, String title, String appendMsg) {
        Intent intent = new Intent(context, MarketAppWebActivity.class);
        intent.putExtra("app_web_url", url);
        intent.putExtra("app_web_title", title);
        intent.putExtra("app_append_msg", appendMsg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as openWebPage, plus the ad position id and app_come_from set to false.
     */
    public static void openAdWebPage(Context context, String url, String posId, String title, String appendMsg) {
        Intent intent = new Intent(context, MarketAppWebActivity.class);
        intent.putExtra("app_come_from", false);
        intent.putExtra("app_web_url", url);
        intent.putExtra("app_web_title", title);
        intent.putExtra("app_append_msg", appendMsg);
        intent.putExtra("app_ad_posid", posId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaves only when handleBackPress returns true; when it returns false, or while webWidget
        // is null, the press is consumed without closing.
        if (webWidget != null) {
            boolean handle = webWidget.handleBackPress();
            if (handle) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together these flags let the page appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        webWidget = new AppWebView(this, getIntent());
        // Without a root view the activity keeps no content and usageTimer is never created, which
        // is why onResume and onPause check it for null.
        if (webWidget == null || webWidget.rootView == null) {
            return;
        }
        ViewGroup rootView = webWidget.rootView;
        setContentView(rootView);


        int colorId = R.color.main_bg_color;
        if (this != null) {
            int color = getResources().getColor(colorId);
            // Lollipop and later colour the status bar directly; KitKat has no such call, so the
            // bar is made translucent and a coloured view of status-bar height is laid over that
            // area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (this != null) {
                    Window window = this.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    if (window.getStatusBarColor() != color) {
                        window.setStatusBarColor(color);
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (this != null && rootView != null && !DeviceUtils.hasSmartBar()) {
                    View contentHolderView = null;
                    Window window = this.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null && decorView instanceof FrameLayout) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            FrameLayout contentViewGroup = (FrameLayout) decorView;
                            // The tag lets a later pass reuse the placeholder instead of adding a
                            // second one; fitsSystemWindows on the root keeps the page below it.
                            contentHolderView = contentViewGroup.findViewWithTag("status_bar_tag");
                            if (contentHolderView == null) {
                                contentHolderView = new View(this);
                                contentHolderView.setTag("status_bar_tag");
                                int mStatusHeight = RomUtils.getStatusBarHeight(this);
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, mStatusHeight);
                                lp.gravity = Gravity.TOP;
                                contentHolderView.setLayoutParams(lp);
                                contentViewGroup.addView(contentHolderView);
                                rootView.setFitsSystemWindows(true);
                            }
                            contentHolderView.setBackgroundColor(color);
                        }
                    }
                }
            }
        }


        // Reading any extra makes the intent unpack its extras bundle, so an intent whose extras
        // cannot be unpacked throws here; the activity then finishes, and intentValid makes
        // onNewIntent ignore later intents.
        try {
            //安全校验
            getIntent().getStringExtra("SecurityCheck");
        } catch (Exception e) {
            intentValid = false;
            finish();
            return;
        }

        this.eventEnabled = false;
        // Timing starts only after the checks above have passed.
        usageTimer = new TimingSnapshot();
        usageTimer.startTime = System.currentTimeMillis();
        if (webWidget.raiders == 13) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-zero startTime means the timer was started in onCreate; each resume restarts the
        // visible span.
        if (usageTimer != null && usageTimer.startTime != 0) {
            usageTimer.startTime = System.currentTimeMillis();
        }

        if (webWidget != null) {
            try {
                // WebView.onResume is reached by reflection, and any failure is silently skipped.
                Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null)
                        .invoke(webWidget.webView, (Object[]) null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (usageTimer != null && usageTimer.startTime != 0) {
            long current = System.currentTimeMillis();
            // endTime collects total visible milliseconds and elapsed keeps only the first span:
            // resume at 1000 and pause at 4000 give endTime 3000 and elapsed 3000; a second span
            // of 2000 makes endTime 5000 while elapsed stays 3000.
            usageTimer.endTime += (current - usageTimer.startTime);
            if (usageTimer.elapsed == 0) {
                usageTimer.elapsed = usageTimer.endTime;
            }
        }

        if (webWidget != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                        .invoke(webWidget.webView, (Object[]) null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webWidget != null) {
            if (webWidget.raiders == 22 && webWidget.context != null) {
                BroadcastManager.getInstance(webWidget.context).unregisterReceiver(webWidget.redPacketReceiver);
            }
            AppWebView.release(webWidget.menuWindow);
            if (webWidget.webView != null) {
                // The WebView is detached from its parent and its children removed before destroy,
                // then the field is cleared so nothing touches the destroyed view.
                ViewGroup parent = (ViewGroup) webWidget.webView.getParent();
                if (parent != null) {
                    parent.removeView(webWidget.webView);
                }
                webWidget.webView.removeAllViews();
                webWidget.webView.destroy();
                Log.e("bbc", "mWebView destroy");
                webWidget.webView = null;
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (webWidget != null) {
            // file chooser result
            if (requestCode == 101) {
                if (webWidget.fileChooserCallback == null) {
                    return;
                }
                Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                webWidget.fileChooserCallback.onReceiveValue(result);
                webWidget.fileChooserCallback = null;
                return;
            }
            // picked image to upload
            if (requestCode == 105 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Activity activity = webWidget.getActivity();
                if (activity != null) {
                    UploadConfig config = webWidget.uploadData;
                    BaseWebView webView = webWidget.webView;
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    new UploadConfig.ImageUploadTask(activity, data.getData(), webView, config.uploadUrl,
                            config.progressCallback, config.resultCallback).execute(new Void[0]);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Once the first intent failed its check, every later intent is ignored; a new intent
        // whose extras cannot be read is dropped as well.
        if (!intentValid) {
            return;
        }

        try {
            intent.getStringExtra("SecurityCheck");
        } catch (Exception e) {
            return;
        }

        // setIntent makes getIntent return the new intent; the existing widget then reloads its
        // parameters, title and page in place.
        setIntent(intent);
        if (webWidget != null) {
            if (intent != null) {
                webWidget.loadIntentParams(intent);
                webWidget.updateTitle();
                webWidget.loadPage();
            }
        }
    }

}
