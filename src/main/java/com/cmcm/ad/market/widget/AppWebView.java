/*
 * Hosts an in-app WebView page inside an inflated layout and configures it from the launch
 * Intent's extras. The constructor reads the extras through loadIntentParams. It then uses the
 * integer mode in raiders to choose the script bridge, title bar, user agent and menu, attaches
 * the chrome and page clients, sets the title and calls loadPage. Those clients drive a shared
 * progress bar, a network-state flipper and an error view. Most JsBridge methods, called from page
 * script, post codes to messageHandler so their effects run on the handler's thread.
 * handleBackPress and handleUrlScheme let the host and the WebView client decide back navigation
 * and which URLs never load in the WebView.
 */
package com.cmcm.ad.market.widget;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.ad.AdRequestManager;
import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.BroadcastManager;
import com.cmcm.ad.common.util.CMBaseReceiver;
import com.cmcm.ad.data.dataProvider.adlogic.adconfig.AdConfig;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;
import com.cmcm.ad.data.dataProvider.adlogic.device.AdUtils;
import com.cmcm.ad.data.dataProvider.adlogic.device.LinkOpener;
import com.cmcm.ad.data.dataProvider.adlogic.model.EmptyAd;
import com.cmcm.ad.market.activity.BaseActivity;
import com.cmcm.ad.market.activity.MarketAppWebActivity;
import com.cmcm.ad.market.activity.UploadConfig;
import com.cmcm.ad.ui.util.DensityUtils;
import com.cmcm.ad.ui.widget.CmNetworkStateViewFlipper;
import com.cmcm.ad.ui.widget.RefreshNotifyView;
import com.cmcm.ad.utils.ApkInstaller;
import com.cmcm.ad.utils.DeviceInfo;
import com.cmcm.ad.data.util.ActivityUtils;
import com.cmcm.ad.utils.NetworkUtils;
import com.cmcm.ad.utils.WebViewCacheUtils;
import com.cmcm.ad.webview.BaseWebView;
import com.cmcm.ad.utils.rom.DeviceUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the popup menu entries and as the WebView's touch listener;
 * rootView, webView and context are public fields, and rootView holds the whole inflated page.
 */
public final class AppWebView implements View.OnClickListener, View.OnTouchListener {
    private static int menuMode = 1;
    private long errorTime;
    private int rcmdActionType;
    /**
     * Page mode read from the is_raiders extra, 0 when absent. Nearly every branch in setup,
     * titling, progress, error display and back handling tests it, and any value above 0 makes
     * loadPage append extra query parameters.
     */
    public int raiders;
    /**
     * Upload target and script callback names saved by webViewJsUploadImg just before the image
     * picker starts with request code 105.
     */
    public UploadConfig uploadData;
    /**
     * Callback handed over by openFileChooser; it is held while the chooser started with request
     * code 101 is open.
     */
    public ValueCallback<Uri> fileChooserCallback;
    /**
     * View that a page asked to show full screen; it is non-null only while it stands in rootFrame
     * in place of scanRootView.
     */
    private View customView;
    private int fromSource;
    private int showType;
    private int downloadHandleType;
    private String pageTitle;
    /**
     * Time of the first onPageStarted only, because firstLoad is cleared at that moment.
     */
    private long pageStartTime;
    public Context context = null;
    public ViewGroup rootView = null;
    public BaseWebView webView = null;
    private TextView titleView = null;
    private boolean initialized = false;
    /**
     * Set when page script calls webViewJsHandleBack and cleared on every page start. In modes 16
     * and 23 it sends back presses to the page's Android_BackKey function instead of WebView
     * history.
     */
    private boolean backHandled = false;
    /**
     * Set by onReceivedError and cleared on page start; in modes 16 and 23 it makes
     * handleBackPress return true without going back.
     */
    private boolean errorOccurred = false;
    private boolean firstLoad = true;
    /**
     * Makes errorTime record only the first finish or error of this object's lifetime.
     */
    private boolean loadTimed = false;
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    private ProgressBar progressBar = null;
    /**
     * Page URL from the extras; loadPage rewrites this field in place with its extra parameters.
     */
    private String url = "";
    /**
     * When non-empty, loadPage sends it as a POST body instead of issuing a GET.
     */
    private String postData = "";
    private boolean loadFailed = false;
    private String packageName = null;
    private String webTitle = null;
    private boolean comeFromAd = false;
    private String adPosId = "";
    private String shareText = "";
    public String sharePicUrl = "";
    private String shareTitle = "";
    private String wizardDeeplink = "";
    private boolean shareEnabled = false;
    private String gpUrl = "";
    private String reportUrl = "";
    private String rcmdDownTitle = "";
    private boolean redPacketFinished = false;
    private String redPacketInfo = "";
    private int wizardFlag = 0;
    private int wizardCid = 0;
    private int wizardPosId = 0;
    private String wizardStamp = "";
    private String wizardNewsId = "";
    /**
     * When set, network images stay blocked until onPageFinished lifts the block, so the text can
     * render first.
     */
    private boolean delayImage = false;
    /**
     * Holds the start time of the load until onPageFinished replaces it with the elapsed
     * milliseconds.
     */
    private long loadStartTime = 0L;
    private String pendingText = "";
    private String pendingUrl = null;
    private int titleHeight = 0;
    private int titleMarginTop = 0;
    private String shareParam1 = "";
    private String shareIconUrl = "";
    private String shareParam3 = "";
    private String shareParam4 = "";
    /**
     * Progress bookkeeping shared by onProgressChanged, which advances it, and
     * shouldOverrideUrlLoading, which resets it.
     */
    private ProgressState progressState = new ProgressState();
    public PopupWindow menuWindow = null;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so bridge
     * calls from page script become messages handled on that thread. Code 4 hides the progress
     * bar, 6 finishes the host activity, and 8 shows its String payload as a short toast when the
     * payload is non-empty.
     */
    private Handler messageHandler = new Handler() {
        public final void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    return;
                case 2:
                    Object payload = msg.obj;
                    return;
                case 3:
                    return;
                case 4:
                    if(AppWebView.this.progressBar != null) {
                        AppWebView.this.progressBar.setVisibility(View.GONE);
                        return;
                    }
                    break;
                case 5:
                    return;
                case 6:
                    Activity activity = AppWebView.this.getActivity();
                    if(activity != null) {
                        activity.finish();
                        return;
                    }
                    break;
                case 8:
                    String text = (String)msg.obj;
                    if(!TextUtils.isEmpty(text)) {
                        Toast.makeText(AppWebView.this.context, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Registered only in mode 22. A finish-scan broadcast stores its REDPACKETINFO extra and sets
     * redPacketFinished; a finish-H5 broadcast closes the host activity. A null intent is ignored.
     */
    public CMBaseReceiver redPacketReceiver = new CMBaseReceiver() {
        @Override
        public final void onReceiveIntent(Context receiverContext, Intent intent) {
            if(intent == null) {
                return;
            }

            String action = intent.getAction();
            if("action_redpacket_finishscan".equals(action)) {
                String info = intent.getStringExtra("REDPACKETINFO");
                AppWebView.this.redPacketFinished = true;
                AppWebView.this.redPacketInfo = info;
            } else if("action_redpacket_finishh5".equals(action)) {
                Activity activity = AppWebView.this.getActivity();
                if(activity != null) {
                    activity.finish();
                }
            }

            return;
        }
    };
    /**
     * Parent frame in which scanRootView is swapped out for a full-screen custom view and later
     * swapped back.
     */
    private FrameLayout rootFrame;
    private View scanRootView;
    /**
     * Error view with a retry image and text; it is prepared once in the constructor and made
     * visible only by showErrorView.
     */
    RefreshNotifyView refreshNotifyView;
    /**
     * Shows the loading state: a page start displays child 0, and displayed progress above 50
     * moves it to child 4.
     */
    CmNetworkStateViewFlipper networkFlipper;
    private ImageButton menuButton;
    private LinearLayout webContainer;
    private View footerLayout;

    /**
     * Builds the whole page in one pass. If context is null, the layout cannot be inflated, or
     * WebViewCacheUtils reports a cleared cache, it returns early and leaves the views and webView
     * null.
     */
    public AppWebView(Context context, Intent intent) {
        this.context = context;
        if(this.context != null) {
            this.rootView = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.activity_app_web, null);
            if(this.rootView != null) {

                // Returns before any extra is read or any view is built when the cache is reported
                // cleared.
                if(WebViewCacheUtils.isWebViewCacheCleared(context)){
                    return;
                }
                // Extras are read first because raiders, titles, share data and the URL they set
                // drive every later step.
                this.loadIntentParams(intent);

                // Mode 15 hides the right side of the title bar.
                if(15 == this.raiders){
                    if(this.rootView != null) {
                        View rightLayout = this.rootView.findViewById(R.id.right_layout);
                        if(rightLayout != null) {
                            rightLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Null when context is not an Activity; in that case no script bridge is added in
                // any mode.
                Activity activity = getActivity();
                getAppResources();
                this.rootFrame = (FrameLayout)this.rootView.findViewById(R.id.root_parent);
                this.scanRootView = this.rootView.findViewById(R.id.root_scan);
                this.refreshNotifyView = (RefreshNotifyView)this.rootView.findViewById(R.id.refresh_notify_view);
                this.refreshNotifyView.setRefreshImage(R.drawable.cm_all_net_error_icon);
                this.refreshNotifyView.setRefreshText(R.string.cm_net_error_text);
                this.refreshNotifyView.initView();
                this.networkFlipper = (CmNetworkStateViewFlipper)this.rootView.findViewById(R.id.viewflipper_layout);
                this.menuButton = (ImageButton)this.rootView.findViewById(R.id.web_btn_show_menu);
                this.menuButton.setImageResource(R.drawable.main_menu_btn_selector);
                this.progressBar = (ProgressBar)this.rootView.findViewById(R.id.progressbar_Horizontal);
                this.titleView = (TextView)this.rootView.findViewById(R.id.custom_title_txt);
                // The WebView is created in code, fills webviewLayout, and that container stays
                // invisible until displayed progress passes 50.
                this.webView = new BaseWebView(this.context);
                this.webContainer = (LinearLayout)this.rootView.findViewById(R.id.webviewLayout);
                this.webContainer.addView(this.webView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                this.webView.setLayoutParams(layoutParams);
                this.webContainer.setVisibility(View.INVISIBLE);
                // This object's onTouch returns false, so touches still reach the WebView.
                this.webView.setOnTouchListener(this);
                if(this.rootView != null) {
                    this.footerLayout = this.rootView.findViewById(R.id.footer_layout);
                    this.footerLayout.setVisibility(View.GONE);
                }

                // Modes other than 4 and 12 get only the bridge plus per-mode tweaks: 8, 17, 18,
                // 21 and 22 hide the title bar, 10 also sets the user agent, 16 takes its title
                // from a string resource, and 22 also listens for the red-packet broadcasts. Modes
                // not listed here get no bridge.
                if(this.raiders != 4 && this.raiders != 12) {
                    if(this.raiders == 5 || this.raiders == 6 || this.raiders == 7 || this.raiders == 13 || this.raiders == 15 || this.raiders == 9 || this.raiders == 14 || this.raiders == 19 || this.raiders == 20) {
                        if(activity != null) {
                            // The bridge is exposed to page script under the name android and
                            // keeps the host Activity for its own calls.
                            this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                        }
                    } else if(this.raiders == 8) {
                        (this.rootView.findViewById(R.id.firewall_call_linear_title)).setVisibility(View.GONE);
                        if(activity != null) {
                            this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                        }
                    } else if(this.raiders == 10) {
                        this.setUserAgent();
                        if(activity != null) {
                            this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                        }
                    } else if(this.raiders == 16) {
                        if(activity != null) {
                            this.webTitle = activity.getString(R.string.mainMenu_Community);
                            this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                        }
                    } else if(this.raiders == 17) {
                        (this.rootView.findViewById(R.id.firewall_call_linear_title)).setVisibility(View.GONE);
                        if(activity != null) {
                            this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                        }
                    } else if(this.raiders == 18) {
                        (this.rootView.findViewById(R.id.firewall_call_linear_title)).setVisibility(View.GONE);
                        if(activity != null) {
                            this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                        }
                    } else if(this.raiders == 21) {
                        (this.rootView.findViewById(R.id.firewall_call_linear_title)).setVisibility(View.GONE);
                        if(activity != null) {
                            this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                        }
                    } else if(this.raiders == 22) {
                        (this.rootView.findViewById(R.id.firewall_call_linear_title)).setVisibility(View.GONE);
                        if(activity != null) {
                            this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                        }

                        // Both red-packet actions go to the one receiver, registered on the
                        // application context through BroadcastManager's non-system registration.
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("action_redpacket_finishscan");
                        filter.addAction("action_redpacket_finishh5");
                        if(this.context != null) {
                            BroadcastManager.getInstance(this.context.getApplicationContext()).registerReceiverNoSystem(this.redPacketReceiver, filter);
                        }
                    }
                } else {
                    // Modes 4 and 12 get the bridge, the custom user agent and a visible menu
                    // button.
                    if(activity != null) {
                        this.webView.addJavascriptInterface(this.new JsBridge(activity), "android");
                    }

                    this.setUserAgent();
                    this.menuButton.setVisibility(View.VISIBLE);
                    // In mode 4 with sharing on, the share text is read again from the host
                    // activity's own intent.
                    if(4 == this.raiders && this.shareEnabled) {
                        Activity shareActivity = this.getActivity();
                        Intent shareIntent;
                        if(shareActivity == null) {
                            shareIntent = null;
                        } else {
                            shareIntent = shareActivity.getIntent();
                        }

                        this.shareText = shareIntent.getStringExtra("share_text");
                    }

                    // On devices with a smart bar, a BaseActivity host gets a custom menu, and its
                    // home click shows the popup anchored to the window's decor view, offset
                    // vertically by menuIconSize.
                    if(DeviceUtils.hasSmartBar()) {
                        BaseActivity baseActivity = null;
                        if(this.context != null && this.context instanceof BaseActivity) {
                            baseActivity = (BaseActivity)this.context;
                        }

                        if(baseActivity != null) {
                            final BaseActivity menuHost = baseActivity;
                            if(DeviceUtils.hasSmartBar()) {
                                baseActivity.hasCustomMenu = true;
                                // setUiOptions needs API 14 and invalidateOptionsMenu needs API
                                // 11, hence the separate version checks.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    baseActivity.getWindow().setUiOptions(1);
                                }

                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    baseActivity.invalidateOptionsMenu();
                                }
                            }

                            baseActivity.homeClickListener = new BaseActivity.HomeClickListener() {
                                @Override
                                public final void onHomeClick() {
                                    // The menu is built lazily on first use and reused afterwards.
                                    if(AppWebView.this.menuWindow == null) {
                                        AppWebView.this.createMenu();
                                    }

                                    BaseActivity host = menuHost;
                                    PopupWindow window = AppWebView.this.menuWindow;
                                    if(window != null && DeviceUtils.hasSmartBar()) {
                                        window.showAtLocation(host.getWindow().getDecorView(), 85, 0, host.menuIconSize);
                                    }
                                }
                            };
                        }
                    }

                    this.menuButton.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            if(AppWebView.this.menuWindow == null) {
                                AppWebView.this.createMenu();
                            }

                            if(AppWebView.this.menuWindow.isShowing()) {
                                AppWebView.this.menuWindow.dismiss();
                                return;
                            }

                            // Toggles the popup. The offsets use integer math: a 100 px wide, 40
                            // px tall button gives 100 / 50 * 8 = 16 px across and 40 * 13 / 10 =
                            // 52 px down.
                            AppWebView.this.menuWindow.showAtLocation(AppWebView.this.menuButton, 53, AppWebView.this.menuButton.getWidth() / 50 * 8, AppWebView.this.menuButton.getHeight() * 13 / 10);
                        }
                    });
                }

                // These settings apply in every mode: JavaScript, DOM storage, UTF-8 as the
                // default encoding, and a wide viewport with overview mode, so the page starts
                // zoomed out to the screen width.
                WebSettings settings = this.webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("UTF-8");
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setDomStorageEnabled(true);
                // Mode 16 raises render priority and uses a hardware layer on API 19 and later, a
                // software layer before that.
                if(this.raiders == 16) {
                    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }

                if(this.delayImage) {
                    this.webView.getSettings().setBlockNetworkImage(true);
                }

                this.webView.setWebChromeClient(new WebChromeClient() {
                    // Only one custom view is shown at a time: a second request is refused at once
                    // through its own callback, otherwise the view takes scanRootView's place in
                    // rootFrame.
                    public final void onShowCustomView(View view, CustomViewCallback callback) {
                        if(AppWebView.this.customView != null) {
                            callback.onCustomViewHidden();
                        } else {
                            AppWebView.this.rootFrame.removeView(AppWebView.this.scanRootView);
                            AppWebView.this.rootFrame.addView(view);
                            AppWebView.this.customView = view;
                            AppWebView.this.customViewCallback = callback;
                        }
                    }

                    // Reverses onShowCustomView by putting scanRootView back, then tells the
                    // WebView that the view is hidden.
                    public final void onHideCustomView() {
                        if(AppWebView.this.customView == null) {
                            return;
                        }

                        AppWebView.this.rootFrame.removeView(AppWebView.this.customView);
                        AppWebView.this.customView = null;
                        AppWebView.this.rootFrame.addView(AppWebView.this.scanRootView);
                        AppWebView.this.customViewCallback.onCustomViewHidden();
                    }

                    public final void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // The last received title is the fallback title and description in
                        // JsBridge.share.
                        AppWebView.this.pageTitle = title;
                    }

                    // Called by older WebViews for file inputs; it starts a chooser for any
                    // openable type with request code 101.
                    public final void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                        AppWebView.this.fileChooserCallback = callback;
                        Intent chooserIntent = new Intent("android.intent.action.GET_CONTENT");
                        chooserIntent.addCategory("android.intent.category.OPENABLE");
                        chooserIntent.setType("*/*");
                        Activity host = AppWebView.this.getActivity();
                        if(host != null) {
                            host.startActivityForResult(Intent.createChooser(chooserIntent, "File Browser"), 101);
                        }

                    }

                    // Turns raw progress into a displayed value that rises faster early and never
                    // goes backwards. Only calls whose raw value beats maxShown do anything.
                    // Example: raw 30 shows 36 (30 * 1.2). Raw 34 maps to 34, but lastProgress
                    // holds the bar at 36. Raw 60 shows 66, and raw 95 gives 104, which is capped
                    // to 100.
                    public final void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        byte maxProgress = 100;
                        int progress = newProgress;
                        if(AppWebView.this.progressState.maxShown < progress) {
                            AppWebView.this.progressState.maxShown = progress;
                            if(progress < 0) {
                                progress = -1;
                            } else {
                                // Speed up the displayed progress in the early phase of loading
                                if(progress < 100) {
                                    // Up to 33 the value is scaled by 1.2, from 34 to 50 it is
                                    // kept, and above 50 it is scaled by 1.1.
                                    if(progress <= 33) {
                                        progress = (int)((float)progress * 1.2F);
                                        if(progress > 40) {
                                            progress = 40;
                                        }
                                    } else if(33 < progress && progress <= 50) {
                                        ;
                                    } else {
                                        progress = (int)((float)progress * 1.1F);
                                    }
                                }

                                if(progress > maxProgress) {
                                    progress = maxProgress;
                                }

                                // lastProgress stops the bar from moving back where the scaling
                                // rates change, for example from 36 at raw 30 to a computed 34 at
                                // raw 34.
                                if(AppWebView.this.progressState.lastProgress > progress) {
                                    progress = AppWebView.this.progressState.lastProgress;
                                } else {
                                    AppWebView.this.progressState.lastProgress = progress;
                                }
                            }

                            if(progress >= 0) {
                                // Past 50 the page is revealed: the web container becomes visible,
                                // the flipper moves to child 4 and, in mode 16, the title bar is
                                // hidden.
                                if(progress > 50) {
                                    if(AppWebView.this.raiders == 16 && AppWebView.this.rootView != null) {
                                        View titleBar = AppWebView.this.rootView.findViewById(R.id.firewall_call_linear_title);
                                        if(titleBar != null) {
                                            titleBar.setVisibility(View.GONE);
                                        }
                                    }

                                    AppWebView.this.webContainer.setVisibility(View.VISIBLE);
                                    AppWebView.this.networkFlipper.setDisplayedChild(4);
                                }

                                AppWebView.this.progressBar.setProgress(progress);
                                // At 100 the bar is hidden 100 ms later through message 4. The
                                // state is pinned at 100, so later progress events change nothing
                                // until shouldOverrideUrlLoading resets it.
                                if(progress >= 100) {
                                    Message message = new Message();
                                    message.what = 4;
                                    AppWebView.this.messageHandler.sendMessageDelayed(message, 100L);
                                    AppWebView.this.progressState.finished = true;
                                    AppWebView.this.progressState.maxShown = maxProgress;
                                    AppWebView.this.progressState.lastProgress = 100;
                                } else if(!AppWebView.this.progressState.finished) {
                                    AppWebView.this.progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }
                });
                WebViewClient webViewClient = new WebViewClient() {

                    // Mode 19 hides the flipper during loads; other modes show its child 0 and
                    // hide the error view. Back and error flags are cleared for the new page.
                    public final void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                        if(AppWebView.this.networkFlipper != null) {
                            if(AppWebView.this.raiders == 19) {
                                AppWebView.this.networkFlipper.setVisibility(View.GONE);
                            } else {
                                AppWebView.this.networkFlipper.setVisibility(View.VISIBLE);
                                AppWebView.this.networkFlipper.setDisplayedChild(0);
                                if(AppWebView.this.refreshNotifyView != null) {
                                    AppWebView.this.refreshNotifyView.setVisibility(View.GONE);
                                }
                            }
                        }

                        AppWebView.this.backHandled = false;
                        AppWebView.this.errorOccurred = false;
                        super.onPageStarted(view, pageUrl, favicon);
                        if(AppWebView.this.firstLoad) {
                            AppWebView.this.firstLoad = false;
                            AppWebView.this.pageStartTime = System.currentTimeMillis();
                        }

                    }

                    // Marks the load as failed and switches to the error view; errorTime is
                    // stamped only if no earlier finish or error stamped it.
                    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        AppWebView.this.loadFailed = true;
                        AppWebView.this.showErrorView();
                        AppWebView.this.errorOccurred = true;
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        if(!AppWebView.this.loadTimed) {
                            AppWebView.this.loadTimed = true;
                            AppWebView.this.errorTime = System.currentTimeMillis();
                        }

                    }

                    // Lifts the image block, turns loadStartTime into elapsed time and stamps
                    // errorTime once. With no active network the error view replaces the page even
                    // though loading finished. Otherwise the WebView is shown and the flipper and
                    // error view are hidden, unless the host activity is finishing.
                    public final void onPageFinished(WebView view, String pageUrl) {
                        super.onPageFinished(view, pageUrl);
                        if(AppWebView.this.delayImage) {
                            AppWebView.this.webView.getSettings().setBlockNetworkImage(false);
                        }

                        AppWebView.this.loadStartTime = System.currentTimeMillis() - AppWebView.this.loadStartTime;
                        if(!AppWebView.this.loadTimed) {
                            AppWebView.this.loadTimed = true;
                            AppWebView.this.errorTime = System.currentTimeMillis();
                        }

                        if(!NetworkUtils.isActiveNetworkConnected(AdSdkCore.getInstance().getAppInfo().getContext())) {
                            AppWebView.this.showErrorView();
                            return;
                        }

                        AppWebView owner = AppWebView.this;
                        Activity hostActivity = owner.getActivity();
                        if(hostActivity == null || !hostActivity.isFinishing()) {
                            if(owner.webView != null) {
                                owner.webView.setVisibility(View.VISIBLE);
                            }

                            if(owner.networkFlipper != null) {
                                owner.networkFlipper.setVisibility(View.GONE);
                            }

                            if(owner.refreshNotifyView != null) {
                                owner.refreshNotifyView.setVisibility(View.GONE);
                            }
                        }

                    }

                    // Every SSL error cancels the load.
                    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        if(handler != null) {
                            handler.cancel();
                        }

                    }

                    // Each navigation resets the progress state so the bar starts over. A
                    // non-empty URL goes to handleUrlScheme, and a true result keeps the WebView
                    // from loading it.
                    public final boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
                        AppWebView.this.progressState.finished = false;
                        AppWebView.this.progressState.maxShown = 0;
                        AppWebView.this.progressState.lastProgress = 0;
                        if(!TextUtils.isEmpty(pageUrl)) {
                            return AppWebView.this.handleUrlScheme(pageUrl);
                        } else {
                            return super.shouldOverrideUrlLoading(view, pageUrl);
                        }
                    }
                };
                this.webView.setWebViewClient(webViewClient);
                // On API 12 through 16 the platform WebView exposed searchBoxJavaBridge_ to page
                // script by default, so it is removed on those versions.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
                }

                // In mode 23 back first goes through handleBackPress, and the activity closes only
                // when that returns true; other modes close at once.
                this.rootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        Activity current = AppWebView.this.getActivity();
                        if(AppWebView.this.raiders == 23) {
                            if(AppWebView.this.handleBackPress() && current != null) {
                                current.finish();
                            }
                        } else {
                            if(current != null) {
                                current.finish();
                            }

                        }
                    }
                });
                if(this.webView != null) {
                    this.webView.setDownloadListener(new DownloadListener() {
                        public final void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                            if(AppWebView.this.downloadHandleType == 1) {
                                TextUtils.isEmpty(downloadUrl);
                            }

                        }
                    });
                }

                // The title is set first, then the load starts; the clients above are already
                // attached, so they see this first load. loadStartTime is taken right after the
                // load call.
                this.updateTitle();
                this.loadPage();
                this.loadStartTime = System.currentTimeMillis();
                this.initialized = false;
            }
        }
    }

    /**
     * maxShown is the highest raw progress seen, lastProgress the highest value displayed, and
     * finished records whether 100 was reached; all three return to their start values on each
     * overridable navigation.
     */
    private final class ProgressState {
        boolean finished;

        int maxShown;
        int lastProgress;
        private final int maxProgress = 100;

        private ProgressState() {
            this.finished = false;
            this.maxShown = 0;
            this.lastProgress = 0;
        }
    }

    /**
     * Dismisses the page's menu popup if it is still showing, so its window does not outlive the
     * page.
     */
    public static void release(PopupWindow resource) {
        if (resource != null && resource.isShowing()) {
            resource.dismiss();
        }
    }

    /**
     * Copies launch extras into fields, then builds the final URL. A null intent leaves every
     * default. Missing string extras come back as null, so fields such as url and adPosId can end
     * up null despite their empty defaults.
     */
    public final void loadIntentParams(Intent intent) {
        if(intent == null) {
            return;
        } else {
            this.comeFromAd = intent.getBooleanExtra("app_come_from", false);
            this.adPosId = intent.getStringExtra("app_ad_posid");
            this.webTitle = intent.getStringExtra("app_web_title");
            this.packageName = intent.getStringExtra("pkg_name");
            String pageUrl = intent.getStringExtra("app_web_url");
            String postBody = intent.getStringExtra("app_post_data");
            this.fromSource = intent.getIntExtra("from_source", 0);

            // app_append_msg is JSON; only its app_show_type is read, and a parse failure leaves
            // showType unchanged.
            String appendMsg = null;

            if(intent != null) {
                appendMsg = intent.getStringExtra("app_append_msg");
                if(appendMsg != null) {
                    try {
                        this.showType = (new JSONObject(appendMsg)).getInt("app_show_type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // download_handle_type defaults to 1 when absent.
            this.raiders = intent.getIntExtra("is_raiders", 0);
            this.downloadHandleType = intent.getIntExtra("download_handle_type", 1);
            this.delayImage = intent.getBooleanExtra("extra_delay_image", false);

            // Modes 4, 12 and 15 carry the share and wizard extras.
            if(4 == this.raiders||12 == this.raiders||15 == this.raiders) {
                this.shareText = intent.getStringExtra("share_text");
                this.sharePicUrl = intent.getStringExtra("share_pic_url");
                this.shareTitle = intent.getStringExtra("share_title");
                this.wizardDeeplink = intent.getStringExtra("wizard_deeplink");
                this.wizardCid = intent.getIntExtra("wizard_cid", 0);
                this.wizardPosId = intent.getIntExtra("wizard_posid", 0);
                this.wizardStamp = intent.getStringExtra("wizard_stamp");
                this.wizardNewsId = intent.getStringExtra("wizard_newsid");
                TextUtils.isEmpty(this.sharePicUrl);
            }

            if(1 == this.raiders || 2 == this.raiders) {
                String deviceInfo = buildDeviceInfo();
                if(!TextUtils.isEmpty(pageUrl) && !TextUtils.isEmpty(deviceInfo)) {
                    String encoded;
                    try {
                        encoded = URLEncoder.encode(deviceInfo, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        encoded = null;
                    }

                    if(!TextUtils.isEmpty(encoded)) {
                        // The cut is at the last slash, which is the trailing one just checked.
                        if(pageUrl.endsWith("/")) {
                            pageUrl = pageUrl.substring(0, pageUrl.lastIndexOf(47));
                        }

                        String query = "deviceInfo=";
                        if(!pageUrl.contains("&") && !pageUrl.contains("?")) {
                            query = "?" + query;
                        } else {
                            query = "&" + query;
                        }

                        pageUrl = pageUrl + query + encoded;
                    }
                }
            }

            // Mode 8 replaces packageName with the recommendation package and reads its store URL,
            // report URL, action type, download title and icon.
            if(this.raiders == 8) {
                this.gpUrl = intent.getStringExtra("rcmd_gp_url");
                this.reportUrl = intent.getStringExtra("rcmd_report_url");
                this.rcmdActionType = intent.getIntExtra("rcmd_action_type", 0);
                this.packageName = intent.getStringExtra("rcmd_pkg_name");
                this.rcmdDownTitle = intent.getStringExtra("rcmd_down_title");
                this.shareIconUrl = intent.getStringExtra("rcmd_icon_url");
            }

            this.url = pageUrl;
            this.postData = postBody;
            TextUtils.isEmpty(intent.getStringExtra("_push_msg_id"));
            // Title bar height and top spacing, in dp; zero keeps the layout's own sizes.
            this.titleHeight = intent.getIntExtra("webview_title_height", 0);
            this.titleMarginTop = intent.getIntExtra("title_margin_top", 0);
        }
    }

    /**
     * Returns true when the caller may close the page and false when the press was used inside the
     * page. Without history it returns true. With history, modes 16 and 23 pass the press to page
     * script when asked to, return true after a load error, or else go back. Other modes go back,
     * except a page opened from an ad, which finishes the activity instead.
     */
    public final boolean handleBackPress() {
        Activity activity = this.getActivity();
        boolean result = true;
        if(this.webView != null) {
            if(this.webView.canGoBack()) {
                if(this.raiders == 16 || this.raiders == 23) {
                    // backHandled is checked before errorOccurred, so after webViewJsHandleBack
                    // the key goes to the page even if a load failed.
                    if(true == this.backHandled) {
                        this.webView.loadUrl("javascript: Android_BackKey()");
                    } else if(true == this.errorOccurred) {
                        return result;
                    } else {
                        this.webView.goBack();
                    }
                } else if(!this.comeFromAd) {
                    this.webView.goBack();
                } else if(activity != null) {
                    activity.finish();
                }

                result = false;
            }
        }

        return result;
    }

    /**
     * Null when there is no context.
     */
    private Resources getAppResources() {
        return this.context == null?null:this.context.getResources();
    }
    /**
     * Only an Activity context yields a result; with any other context, the bridge, choosers and
     * finish calls all skip their work.
     */
    public final Activity getActivity() {
        return this.context != null && this.context instanceof Activity?(Activity)this.context:null;
    }

    /**
     * Builds the popup menu and stores it in menuWindow; callers test menuWindow first, so this
     * runs on first use. It returns without a menu when there is no context or inflater.
     */
    private void createMenu() {
        if(this.context == null) {
            return;
        } else {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            if(inflater == null) {
                return;
            } else {
                View menuView = inflater.inflate(R.layout.appweb_menu, null);
                if(DeviceUtils.hasSmartBar()) {
                    menuView.setBackgroundResource(R.drawable.shape_round_corner);
                } else {
                    menuView.setBackgroundResource(R.drawable.menuicon_bkg);
                }

                // With sharing off, both share entries and their divider are hidden. With it on,
                // the normal entry and the divider are shown, while share_f keeps the visibility
                // the layout gives it.
                if(!this.shareEnabled) {
                    menuView.findViewById(R.id.share_normal).setVisibility(View.GONE);
                    menuView.findViewById(R.id.share_f).setVisibility(View.GONE);
                    menuView.findViewById(R.id.splite_share).setVisibility(View.GONE);
                } else {
                    menuView.findViewById(R.id.share_normal).setVisibility(View.VISIBLE);
                    menuView.findViewById(R.id.splite_share).setVisibility(View.VISIBLE);
                }

                // A focusable popup sized to its content, with no background drawable, that
                // outside touches can close.
                this.menuWindow = new PopupWindow(menuView, -2, -2, true);
                this.menuWindow.setBackgroundDrawable(null);
                this.menuWindow.setAnimationStyle(R.style.menushow);
                this.menuWindow.setInputMethodMode(1);
                this.menuWindow.setTouchable(true);
                this.menuWindow.setOutsideTouchable(true);

                // Stretch every menu entry to the width of the menu
                menuView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    // Runs before every draw, and returning true lets drawing proceed. Any
                    // exception, such as the list id being absent, is swallowed so the menu still
                    // draws.
                    public final boolean onPreDraw() {
                        try {
                            if(AppWebView.this.menuWindow != null) {
                                View contentView = AppWebView.this.menuWindow.getContentView();
                                if(contentView == null) {
                                    return true;
                                }

                                ViewGroup group = (ViewGroup)contentView.findViewById(R.id.menu_appweb_layout);
                                int childCount = group.getChildCount();

                                for(int index = 0; index < childCount; ++index) {
                                    group.getChildAt(index).getLayoutParams().width = group.getMeasuredWidth();
                                }
                            }
                        } catch (Exception e) {
                            ;
                        }

                        return true;
                    }
                });
                menuView.setFocusableInTouchMode(true);

                DisplayMetrics metrics = null;

                if(this.getAppResources() != null) {
                    metrics = this.getAppResources().getDisplayMetrics();
                }

                if(metrics != null && this.rootView != null) {
                    // The delegate covers a rectangle the size of the screen and forwards touches
                    // in it to rootView.
                    menuView.setTouchDelegate(new TouchDelegate(new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), this.rootView));
                }

                // Any touch on the menu view closes a showing popup and is consumed.
                menuView.setOnTouchListener(new View.OnTouchListener() {
                    public final boolean onTouch(View view, MotionEvent event) {
                        if(AppWebView.this.menuWindow != null && AppWebView.this.menuWindow.isShowing()) {
                            AppWebView.this.menuWindow.dismiss();
                        }

                        return true;
                    }
                });
                menuView.setOnKeyListener(new View.OnKeyListener() {
                    private long lastMenuPress = 0L;

                    // A MENU key-down closes a showing popup unless it follows the previous MENU
                    // press within 200 ms, and it is always consumed; of two presses 150 ms apart,
                    // only the first closes. A BACK key-down closes a showing popup but is not
                    // consumed.
                    public final boolean onKey(View view, int keyCode, KeyEvent event) {
                        long now = System.currentTimeMillis();
                        if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if((this.lastMenuPress == 0L || now - this.lastMenuPress > 200L) && AppWebView.this.menuWindow.isShowing()) {
                                AppWebView.this.menuWindow.dismiss();
                            }

                            this.lastMenuPress = now;
                            return true;
                        } else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && AppWebView.this.menuWindow.isShowing()) {
                            AppWebView.this.menuWindow.dismiss();
                            return false;
                        } else {
                            return false;
                        }
                    }
                });
                // This object's onClick handles all three entries.
                menuView.findViewById(R.id.share_normal).setOnClickListener(this);
                menuView.findViewById(R.id.share_f).setOnClickListener(this);
                menuView.findViewById(R.id.browser).setOnClickListener(this);
                this.menuWindow.update();
            }
        }
    }
    /**
     * AdConfig is initialised before its user agent is read; a fixed suffix is appended to it.
     */
    private void setUserAgent() {
        AdConfig.init();
        String userAgent = AdConfig.getUserAgent();
        this.webView.getSettings().setUserAgentString(userAgent + "CM");
    }

    public final void loadPage() {
        if(!TextUtils.isEmpty(this.url)) {
            this.loadFailed = false;
            boolean hasRaiders = 0>=this.raiders?false:true;
            if(hasRaiders) {
                if(this.url.contains("?")) {
                    this.url += "&language=";
                } else {
                    this.url += "?language=";
                }

                this.url += "&isinstall=" + ApkInstaller.isAppInstalled(this.context, this.packageName);
            }

            if(!TextUtils.isEmpty(this.postData)) {
                this.webView.postUrl(this.url, this.postData.getBytes());
            } else {
                this.webView.loadUrl(this.url);
            }
        }

    }

    /**
     * Later checks win: the extra's title is set first, then modes 10, 15, 19 and 20 override it.
     * The custom title height and top spacing are converted from dp with DensityUtils and applied
     * only when the parent uses RelativeLayout params.
     */
    public final void updateTitle() {
        if(this.titleView != null && this.webTitle != null) {
            this.titleView.setText(this.webTitle);
        }

        if(this.raiders == 10) {
            this.titleView.setText(R.string.cm_knowledge);
        }

        if(15 == this.raiders) {
            this.titleView.setText(this.shareTitle);
        }
        if(this.raiders==19){
            this.titleView.setText(R.string.cm_knowledge_news);

        }
        if(this.raiders==20){
            this.titleView.setText(R.string.cm_taobao_eleven);
        }
        Context appContext = AdSdkCore.getInstance().getAppInfo().getContext();
        if(this.titleHeight > 0 && this.rootView != null && appContext != null) {
            View titleBar = this.rootView.findViewById(R.id.firewall_call_linear_title);
            ViewGroup.LayoutParams titleParams = titleBar.getLayoutParams();
            if(titleParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)titleParams;
                if(relativeParams != null) {
                    relativeParams.height = DensityUtils.dpToPx(appContext, this.titleHeight);
                    titleBar.setLayoutParams(relativeParams);
                }
            }
        }

        if(this.titleMarginTop > 0 && this.rootView != null && appContext != null) {
            View topSpace = this.rootView.findViewById(R.id.rl_top_space);
            ViewGroup.LayoutParams spaceParams = topSpace.getLayoutParams();
            if(spaceParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)spaceParams;
                if(relativeParams != null) {
                    relativeParams.height = DensityUtils.dpToPx(appContext, this.titleMarginTop);
                    topSpace.setLayoutParams(relativeParams);
                }
            }
        }
    }

    /**
     * Hides the WebView and the flipper; in every mode except 19 the refresh view is shown in
     * their place. Nothing changes while the host activity is finishing.
     */
    protected final void showErrorView() {
        Activity activity = this.getActivity();
        if(activity == null || !activity.isFinishing()) {
            if(this.webView != null) {
                this.webView.setVisibility(View.GONE);
            }

            if(this.networkFlipper != null) {
                if(this.raiders == 19) {
                    this.networkFlipper.setVisibility(View.GONE);
                } else {
                    this.networkFlipper.setVisibility(View.GONE);
                    if(this.refreshNotifyView != null) {
                        this.refreshNotifyView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Each of the three menu entries closes the popup.
     */
    public final void onClick(View v) {
        int i = v.getId();
        if(i == R.id.share_normal ||i == R.id.share_f) {
            if(this.menuWindow != null) {
                this.menuWindow.dismiss();
            }
        } else if(i == R.id.browser) {
            if(this.menuWindow != null) {
                this.menuWindow.dismiss();
            }
        }

    }
    /**
     * Page script calls these methods through the name android; the WebView runs them on a
     * background thread, so UI work is posted to messageHandler. Methods that post first remove
     * any pending message with the same code and then send the new one after 100 ms, so a burst of
     * calls collapses into one.
     */
    public final class JsBridge {
        Activity hostActivity = null;
        public JsBridge(Activity activity) {
            this.hostActivity = activity;
        }
        @JavascriptInterface
        public final void toLoginOrRegister() {
            // Posts code 7 after clearing any pending one.
            if(AppWebView.this.messageHandler != null) {
                AppWebView.this.messageHandler.removeMessages(7);
                AppWebView.this.messageHandler.sendEmptyMessageDelayed(7, 100L);
            }

        }

        @JavascriptInterface
        public final void toBoost() {
            if(AppWebView.this.messageHandler != null) {
                AppWebView.this.messageHandler.removeMessages(5);
                AppWebView.this.messageHandler.sendEmptyMessageDelayed(5, 100L);
            }

        }

        @JavascriptInterface
        public final void sharescore() {
            if(AppWebView.this.messageHandler != null) {
                AppWebView.this.messageHandler.removeMessages(1);
                AppWebView.this.messageHandler.sendEmptyMessageDelayed(1, 100L);
            }

        }

        /**
         * The action string travels as message 2's object; a newer call within 100 ms replaces an
         * older pending one.
         */
        @JavascriptInterface
        public final void webaction(String action) {
            if(AppWebView.this.messageHandler != null) {
                Message message = new Message();
                message.obj = action;
                message.what = 2;
                AppWebView.this.messageHandler.removeMessages(2);
                AppWebView.this.messageHandler.sendMessageDelayed(message, 100L);
            }

        }

        @JavascriptInterface
        public final void sharesuccessed() {
        }
        /**
         * Takes a JSON array of package names and returns a JSON object that maps each string
         * entry to its install state; ["a.b","c.d"] can give {"a.b":true,"c.d":false}. Non-string
         * entries are skipped. A null or empty argument returns null, and text that is not a JSON
         * array returns "{}".
         */
        @JavascriptInterface
        public final String checkInstall(String pkgList) {
            if(pkgList != null && pkgList.length() > 0) {
                org.json.JSONObject result = new org.json.JSONObject();

                try {
                    JSONArray pkgArray = new JSONArray(pkgList);
                    if(pkgArray.length() > 0) {
                        for(int index = 0; index < pkgArray.length(); ++index) {
                            Object item = pkgArray.get(index);
                            if(item != null && item instanceof String) {
                                result.put((String)item, ApkInstaller.isAppInstalled(AppWebView.this.context, (String)item));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result.toString();
            } else {
                return null;
            }
        }

        @JavascriptInterface
        public final void updateDownloadState(String arg) {
        }
        @JavascriptInterface
        public final String getProgress() {
            return "";
        }

        /**
         * Stores four share values; the second is kept as shareIconUrl.
         */
        @JavascriptInterface
        public final void updatesharedata(String param1, String param2, String param3, String param4) {
            AppWebView.this.shareParam1 = param1;
            AppWebView.this.shareIconUrl = param2;
            AppWebView.this.shareParam3 = param3;
            AppWebView.this.shareParam4 = param4;
        }

        /**
         * Routes later back presses to page script in modes 16 and 23 until the next page start.
         */
        @JavascriptInterface
        public final void webViewJsHandleBack() {
            AppWebView.this.backHandled = true;
        }

        @JavascriptInterface
        public final void startCMFlowActivity() {

        }

        @JavascriptInterface
        public final void webViewJsOpenCamera(String str1, String str2, String str3, String str4) {
        }

        @JavascriptInterface
        public final void saveGameLicenseFile(String str) {
            return;
        }

        @JavascriptInterface
        public final void toFBShare(String str, String str2) {
        }

        @JavascriptInterface
        public final String getActSign(String str) {
            return "";
        }

        @JavascriptInterface
        public final boolean isCreateHtmlBox(String str) {
            return false;
        }

        @JavascriptInterface
        public final void webViewJsDownloadImg(String url) {
            Activity activity = AppWebView.this.getActivity();
            if(activity != null) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/CM_Community");
                if(!dir.exists()) {
                    dir.mkdirs();
                }

                DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);

                Log.e("Dana","uri : "+uri);
                String fileName = (new File(String.valueOf(uri))).getName();
                Log.e("Dana","fileName : "+fileName);

                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The running-download notification uses the older call before API 11 and
                // setNotificationVisibility from API 11 on.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    request.setShowRunningNotification(true);
                } else {
                    request.setNotificationVisibility(1);
                }

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle(fileName);
                request.setDescription("CM community is downloading image.");
                request.setDestinationInExternalPublicDir("/CM_Community", fileName);
                downloadManager.enqueue(request);
                Toast.makeText(activity, "Image downloading!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Saves the upload target and callbacks, then asks for a local image with request code
         * 105. Before API 19 it uses a GET_CONTENT chooser; from API 19 on it uses OPEN_DOCUMENT
         * with read permission granted.
         */
        @JavascriptInterface
        public final void webViewJsUploadImg(String targetUrl, String progressCallback, String resultCallback) {
            AppWebView.this.uploadData = new UploadConfig(targetUrl,progressCallback,resultCallback);
            Activity activity = AppWebView.this.getActivity();
            if(activity != null) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent pickIntent = new Intent();
                    pickIntent.setType("image/*");
                    pickIntent.setAction("android.intent.action.GET_CONTENT");
                    pickIntent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                    activity.startActivityForResult(Intent.createChooser(pickIntent, "Select Image"), 105);
                } else {
                    Intent documentIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    documentIntent.addCategory("android.intent.category.OPENABLE");
                    documentIntent.setType("image/*");
                    documentIntent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                    documentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivityForResult(documentIntent, 105);
                }
            }
        }

        @JavascriptInterface
        public final void createHtmlBox(String boxUrl, String boxTitle, String boxIcon) {
            if(!TextUtils.isEmpty(boxUrl) && !TextUtils.isEmpty(boxTitle)) {
                TextUtils.isEmpty(boxIcon);
            }
        }

        /**
         * Parses an ad from JSON, records whether its package is installed, and opens it by type.
         * Web page ads open in the in-app web activity and browser ads in a resolved app. Deeplink
         * ads open in their app when installed, or else on their landing page. Other types go to
         * AdUtils.handleAdClick. Returns false without a host activity or when the JSON cannot be
         * parsed, and true otherwise.
         */
        @JavascriptInterface
        public final boolean onClickCmApp(String currentAdString, int CUR_TAB) {
            if(hostActivity == null) {
                return false;
            }
            EmptyAd ad = null;
            try {
                JSONObject adJson = new JSONObject(currentAdString);
                ad = new EmptyAd();
                ad.fromJson(adJson);

                String pkgName = ad.getPkgName();
                boolean isInstalled = ApkInstaller.isAppInstalled(hostActivity , pkgName);
                if(isInstalled) {
                    ad.installed = 1;
                }else {
                    ad.installed = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(ad == null) {
                return false;
            }
            Activity activity = hostActivity;
            // Every click through this method is dispatched under the fixed slot id -100.
            String posId = "-100";
            int position = CUR_TAB;
            if(ad != null) {
                EmptyAd target = ad;
                if(target != null) {
                    String landingUrl;
                    if(target.isWebPageAd()) {
                        MarketAppWebActivity.openWebPage(activity, target.getUrl(), target.getTitle(), "{\"app_show_type\":" + target.getShowType() + "}");
                        AdUtils.dispatchAdEvent(posId, target);
                    } else if(target.isBrowserAd()) {
                        NetworkUtils.openUrlWithResolvedApp(activity, target.getUrl());
                        AdUtils.dispatchAdEvent(posId, target);
                    } else if(target.isDeeplinkAd()) {
                        if (ApkInstaller.isAppInstalled(activity, target.getPkgName())) {
                            LinkOpener.startViewIntent(activity, target.getPkgName(), target.getDeeplink());
                            AdUtils.dispatchAdEvent(posId, target);
                        } else {
                            // The landing URL falls back to the landingpage_url extra and is
                            // stored on the ad.
                            if(!TextUtils.isEmpty(target.landingPageUrl)) {
                                landingUrl = target.landingPageUrl;
                            } else {
                                target.landingPageUrl = target.getExtraString("landingpage_url");
                                landingUrl = target.landingPageUrl;
                            }

                            // Without any landing URL, AdUtils.handleAdClick decides what to open.
                            if(!TextUtils.isEmpty(landingUrl)) {
                                MarketAppWebActivity.openAdWebPage(AdSdkCore.getInstance().getAppInfo().getContext(), landingUrl, posId, target.getTitle(), "{\"app_show_type\":" + target.getShowType() + "}");
                                AdUtils.dispatchAdEvent(posId, target);
                            } else {
                                AdUtils.handleAdClick(activity, posId, target);
                            }
                        }
                    } else {
                        AdUtils.handleAdClick(activity, posId, target);
                    }
                }
                // Click tracking URLs are opened for every ad type, then the report uses the tab
                // as its position.
                AdUtils.openClickTrackingUrls(ad);
            }
            this.doBuinessDataClickReport(ad,position);
            return true;
        }

        @JavascriptInterface
        public final String getDeviceinfo() {
            // Returns the same JSON that modes 1 and 2 add to the URL.
            return AppWebView.buildDeviceInfo();
        }

        @JavascriptInterface
        public final boolean startCMActivity(String className) {
            new Intent().setClassName(this.hostActivity.getPackageName(), className);
            return true;
        }

        @JavascriptInterface
        public final void webViewJsUploadCelebrity(String beantype, String receivedTypeSuccess, String receivedTypeFail, String receivedTypeCancel) {
            return;
        }

        @JavascriptInterface
        public final void copyExchangeCode(String str) {
        }

        /**
         * Starts a class from this app's own package by name, and returns true whether or not the
         * start succeeds.
         */
        @JavascriptInterface
        public final boolean startCMActivityWithParams(String className, String packagePath) {
            Intent launchIntent = new Intent();
            launchIntent.setClassName(this.hostActivity.getPackageName(), className);
            ActivityUtils.startActivitySafely(this.hostActivity, launchIntent);
            return true;
        }

        /**
         * Starts the package and class the page names through ActivityUtils.startActivitySafely;
         * the result is always true.
         */
        @JavascriptInterface
        public final boolean onGo2CmActivity(String packagePath, String className) {
            Intent launchIntent = new Intent();
            launchIntent.setClassName(packagePath, className);
            ActivityUtils.startActivitySafely(hostActivity, launchIntent);
            return true;
        }

        /**
         * Reports only whether a host Activity exists.
         */
        @JavascriptInterface
        public final boolean onGo2Picks() {
            return this.hostActivity != null;
        }

        /**
         * Position 1 is reported as an impression and any other position as a click, both under
         * slot 21.
         */
        @JavascriptInterface
        private void doBuinessDataClickReport(EmptyAd ad, int position) {
            if(ad == null) {
                return;
            } else {
                if(position == 1) {
                    AdRequestManager.getInstance().reportImpression("21", ad);
                } else {
                    AdRequestManager.getInstance().reportClick("21", ad);
                }

            }
        }

        /**
         * Opens the URL only when NetworkUtils.isGooglePlayUrl accepts it and a host Activity
         * exists.
         */
        @JavascriptInterface
        public final void openMarket(String gpUrl) {
            if(this.hostActivity != null && !TextUtils.isEmpty(gpUrl)) {
                Activity activity = this.hostActivity;
                if(TextUtils.isEmpty(gpUrl) || activity == null) {
                    return;
                }
                if(NetworkUtils.isGooglePlayUrl(gpUrl)) {
                    NetworkUtils.openUrl(activity, gpUrl);
                }
            }
        }

        /**
         * Opens the URL with a VIEW intent, pinned to one fixed package when that app is installed
         * and otherwise left to any matching handler.
         */
        @JavascriptInterface
        public final void openFacebook(String firewallInUrl) {
            if(this.hostActivity != null && !TextUtils.isEmpty(firewallInUrl)) {
                Intent viewIntent = new Intent();
                viewIntent.setAction("android.intent.action.VIEW");
                viewIntent.setData(Uri.parse(firewallInUrl));
                if(ApkInstaller.isAppInstalled(this.hostActivity, "com.facebook.katana")) {
                    viewIntent.setPackage("com.facebook.katana");
                }

                ActivityUtils.startActivitySafely(this.hostActivity, viewIntent);
            }
        }

        @JavascriptInterface
        public final String getJunkSizeData(String request) {
            return new JSONObject().toString();
        }



        @JavascriptInterface
        public final String getCMData() {
            return new JSONObject().toString();
        }

        @JavascriptInterface
        public final String getWeiXinData() {
            JSONObject result = new JSONObject();

            AppWebView.this.getAppResources();

            return result.toString();
        }

        /**
         * Code 6 finishes the host activity on the handler's thread.
         */
        @JavascriptInterface
        public final void toFinishAct() {
            if(AppWebView.this.messageHandler != null) {
                AppWebView.this.messageHandler.removeMessages(6);
                AppWebView.this.messageHandler.sendEmptyMessageDelayed(6, 100L);
            }

        }

        @JavascriptInterface
        public final void dorcmd() {
            if(AppWebView.this.messageHandler != null) {
                AppWebView.this.messageHandler.removeMessages(3);
                AppWebView.this.messageHandler.sendEmptyMessageDelayed(3, 100L);
            }

        }

        @JavascriptInterface
        public final void toFeedback() {
            if(AppWebView.this.messageHandler != null) {
                AppWebView.this.messageHandler.removeMessages(0);
                AppWebView.this.messageHandler.sendEmptyMessageDelayed(0, 100L);
            }

        }

        @JavascriptInterface
        public final void onShareToFriends(String title, String content) {
            if(this.hostActivity != null && AppWebView.this.webView != null) {
                return;
            }
        }

        /**
         * Sends code 8 with the text as its payload; empty text shows nothing.
         */
        @JavascriptInterface
        public final void showToast(String str) {
            if(AppWebView.this.messageHandler != null) {
                Message message = new Message();
                message.obj = str;
                message.what = 8;
                AppWebView.this.messageHandler.removeMessages(8);
                AppWebView.this.messageHandler.sendMessageDelayed(message, 100L);
            }

        }

        /**
         * When pendingInstallPkg is set and that package is installed, it launches the package and
         * closes this page.
         */
        @JavascriptInterface
        public final void openInstallApp() {
            if(!TextUtils.isEmpty(pendingInstallPkg) && hostActivity != null) {
                if(ApkInstaller.isAppInstalled(hostActivity, pendingInstallPkg)) {
                    ApkInstaller.launchApp(hostActivity, this.pendingInstallPkg);
                    hostActivity.finish();
                }
            }
        }

        private String pendingInstallPkg;

        @JavascriptInterface
        public final void downloadapp(String url, String title, String getRedirect, String version) {
        }

        @JavascriptInterface
        public final void downloadOrOpen(String url, String title, String getRedirect, String version) {

        }

        @JavascriptInterface
        public final String createSecret(String source) {
            if(TextUtils.isEmpty(source)) {
                return "";
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public final boolean share(int shareType, String url, String title, String description, String imageListUrl) {
            if(AppWebView.this.webView != null) {
                if(TextUtils.isEmpty(url)) {
                    url = AppWebView.this.url;
                }

                if(TextUtils.isEmpty(description)) {
                    description = AppWebView.this.pageTitle;
                }

                if(TextUtils.isEmpty(title)) {
                    title = AppWebView.this.pageTitle;
                }
            }
            return true;
        }

        /**
         * Checks with the SDK's application context, so it works without a host Activity.
         */
        @JavascriptInterface
        public final boolean isPkInstall(String pkgName) {
            Context appContext = AdSdkCore.getInstance().getAppInfo().getContext();
            boolean installed = ApkInstaller.isAppInstalled(appContext, pkgName);
            return installed;
        }

        @JavascriptInterface
        public final void webViewJsFbShare(String title, String content, String url, String imageUrl, int type) {
        }
    }

    public static void checkNotEmpty(String text) {
        if (TextUtils.isEmpty(text)) {
        }
    }

    /**
     * Builds a flat JSON object of fixed values plus device data: Android id, app version, MCC and
     * SDK level. mid is 108 for a Chinese locale and 104 otherwise; nt is 1 on Wi-Fi and 2
     * otherwise. A put failure is printed, and the object built so far is returned.
     */
    public static String buildDeviceInfo() {
        Context applicationContext = AdSdkCore.getInstance().getAppInfo().getContext();
        org.json.JSONObject deviceInfo = new org.json.JSONObject();

        try {
            deviceInfo.put("apiVersion", 1);
            deviceInfo.put("deviceType", 2);
            deviceInfo.put("v", AdRequestClient.DEFAULT_ADN);
            deviceInfo.put("mid", AdUtils.isChineseLocale() ? "108" : "104");
            deviceInfo.put("sdkt", 1);
            deviceInfo.put("androidid", DeviceInfo.getAndroidId());
            deviceInfo.put("cver", ApkInstaller.getAppVersion(applicationContext, applicationContext.getPackageName()));
            deviceInfo.put("mcc", DeviceInfo.getMccString());
            deviceInfo.put("ov", Build.VERSION.SDK_INT);
            deviceInfo.put("nt",  !NetworkUtils.isWifiConnected(applicationContext)?2:1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo.toString();
    }

    /**
     * Returning false leaves every touch to the WebView.
     */
    public final boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            System.currentTimeMillis();
        }
        return false;
    }

    public final boolean handleUrlScheme(String url) {
        Intent intent;
        try {
            // A URL that cannot be parsed is left for the WebView to load.
            intent = Intent.parseUri(url, 1);
        } catch (URISyntaxException e) {
            return false;
        }

        // Clearing the component and selector stops a page-supplied intent URI from naming a
        // specific component; BROWSABLE limits matches to activities that accept links from a
        // browser.
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setComponent(null);
        intent.setSelector(null);
        if(intent.getDataString()==null){
            return false;
        }
        if(intent.getDataString().startsWith("mms://")) {
            return false;
        } else if(intent.getDataString().startsWith("tbopen://")) {
            startIntentIfNeeded(intent);
            return true;
        } else if(intent.getDataString().startsWith("rtsp://")) {
            return true;
        } else if("android.intent.action.VIEW".equals(intent.getAction()) && (url.startsWith("file://") || url.startsWith("ftp://"))) {
            return false;
        } else if("android.intent.action.VIEW".equals(intent.getAction()) && (url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        } else {
            // Schemes that no activity resolves are swallowed rather than loaded.
            if(this.context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                return true;
            } else {
                startIntentIfNeeded(intent);
                return true;
            }
        }
    }

    /**
     * Starts the intent only when an activity other than the current one should handle it, through
     * startActivityIfNeeded with a negative request code, so no result comes back. Returns true
     * only when it started. It returns false with no host Activity, when no activity is found, or
     * when the start is refused for security reasons.
     */
    private boolean startIntentIfNeeded(Intent intent) {
        if(intent == null) {
            return false;
        } else {
            Activity activity = this.getActivity();
            if(activity != null) {
                try {
                    if(activity.startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    ;
                } catch (SecurityException e) {
                    ;
                }
            }

            return false;
        }
    }

}
