/*
 * Shows a web page of app-download offers and drives each offer through download, install and
 * open, keeping the page and the native download state in step. The page calls into the activity
 * through the JsBridge object registered as "clientGift". The activity answers by running
 * JavaScript functions such as getAds, setAds and setAd in the page. The shared GiftAdManager
 * holds the offer list. The page, the WeakAdListener download callbacks and the
 * InstallApkBroadcast package receiver all change the numeric state of each GiftAd and then push
 * it back to the page. Events are also posted to report endpoints through ZenvoVikRepository and
 * AdReporter. The back key runs a staged exit that can show page dialogs before the activity
 * finishes.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.model.DownloadHelper;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository.AdEventReportErrorListener;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository.AdEventReportListener;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository.DownloadReportErrorListener;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository.DownloadReportListener;
import com.syrevan.com.zenvovik.logic.model.GiftAd;
import com.syrevan.com.zenvovik.logic.model.GiftAdManager;
import com.google.gson.reflect.TypeToken;
import com.syrevan.com.zenvovik.logic.model.ResultCallback;
import com.melratec.game.security.NetworkUtils;
import com.alterel.security.util.AppInfoUtil;
import com.alterel.security.util.CallThrottle;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.PhoneInfo;
import com.alterel.security.util.SerialUtil;
import com.alterel.security.util.AppInfoUtil;
import com.cmcm.ad.data.dataProvider.adlogic.device.LocaleInfo;
import com.cmcm.ad.data.dataProvider.adlogic.device.PackageUtil;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.ad.utils.DeviceInfo;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melratec.game.core.sdk.tasks.GameSdkTasks;
import com.melratec.game.cn.AdReporter;
import ks.cm.antivirus.common.channel.ChannelInfo;
import app.sdk.GameSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on webView, titleText, reload(), onWebViewCreated() and PageWebViewClient from
 * WrapperWebviewActivity.
 */
public class DownloadAppGiftActivity extends WrapperWebviewActivity {
    /**
     * Page address taken from the launch intent; reload() loads it.
     */
    private String navigateUrl;
    /**
     * Read from the intent with a default of true; buildReportData sends theme 1 when this is
     * false and 0 otherwise.
     */
    private boolean isDefaultTheme;
    /**
     * Task id from the intent; it is sent as task_conf_id, as a string to the page and through
     * Integer.valueOf in server reports.
     */
    private String taskId;
    /**
     * Stays null until registerInstallReceiver runs, and is set back to null in onDestroy, so the
     * receiver is registered at most once at a time.
     */
    private InstallApkBroadcast installReceiver;
    /**
     * One-shot flag for the back flow: once openRedTips has run, later back presses skip that step
     * and report infocBackRed on exit.
     */
    private boolean redTipsShown = false;
    /**
     * One-shot flag for the back flow, like redTipsShown, for the loading() dialog and the
     * infocBackInstall report.
     */
    private boolean loadingShown = false;
    /**
     * Starts true and is toggled by onResume and onPause; onDownloadSuccess installs automatically
     * only while this is true.
     */
    boolean resumed = true;
    /**
     * Holds the offer list that every bridge call, download callback and package broadcast looks
     * up by package name.
     */
    GiftAdManager adManager = new GiftAdManager();
    /**
     * Set when a non-empty offer list is pushed to the page, and sent as show_timestamp in the res
     * type 5133 download report; it stays 0 if no list has been shown yet.
     */
    private long showTimestamp;
    /**
     * Created in onWebViewCreated and cleared in onDestroy; it is handed to adManager.downloadAd
     * so progress reaches this activity.
     */
    DownloadHelper.DownloadListener2 adListener;

    /**
     * Sends a download-funnel event to AdReporter under the given func code; res types 500 and
     * 5127 share one label, 5133 gets its own, and any other type goes out with a null label.
     */
    private void reportDownload(int type, String func) {
        if (type == 500 || type == 5127) {
            AdReporter.reportAdEvent(this, func, "download_app", "3358113", "趣输入_趣元素_5127");
        } else if (type == 5133){
            AdReporter.reportAdEvent(this, func, "download_app_baidu", "3358113", "趣输入_百度百通_5133");
        }else {
            AdReporter.reportAdEvent(this, func, "download_app", "3358113", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigateUrl = getIntent().getStringExtra("finance_navigate_url");
        isDefaultTheme = getIntent().getBooleanExtra("is_default_theme", true);
        taskId = getIntent().getStringExtra("task_id");
        // Registered before any page loads so that an install finishing while the page is still
        // loading is still seen; onPageFinished calls this again, but the null check makes that a
        // no-op.
        registerInstallReceiver();
        // Swaps in PageClient so that onPageFinished sends the device payload to the page.
        webView.setWebViewClient(new PageClient());
        int gift_activity_title;
        gift_activity_title = R.string.gift_activity_title;
        titleText.setText(getResources().getString(gift_activity_title));
    }

    /**
     * Runs the base reload first, then installs fresh clients and loads navigateUrl; with no
     * WebView there is nothing to load, so it returns early.
     */
    @Override
    public final void reload() {
        super.reload();
        if (webView == null) {
            return;
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PageClient());
        webView.loadUrl(navigateUrl);
    }

    @Override
    public final void onWebViewCreated() {
        super.onWebViewCreated();
        // The listener holds the activity only weakly, so download callbacks that arrive after the
        // activity is gone are dropped.
        adListener = new WeakAdListener(this);
        // The page reaches every JsBridge method through window.clientGift; renaming this string
        // breaks the page's calls.
        webView.addJavascriptInterface(new JsBridge(this, adListener), "clientGift");
    }

    /**
     * Staged exit run on each back press. Each press moves at most one step: WebView history back,
     * then openRedTips once if any offer is in the state set on PACKAGE_ADDED, then loading() once
     * if a download is pending, then finish. Example: one offer is installed and another is still
     * pending. Press one opens the red tips, press two shows loading, and press three sends
     * infocBackRed, starts pending downloads and finishes.
     */
    private void setupWebView() {
        // Without a WebView there is no page to consult, so the activity simply closes.
        if (webView == null) {
            finish();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        if (!redTipsShown) {
            GiftAdManager adManager = this.adManager;
            // An empty or null list counts as "no installed offer", so that case falls through to
            // the pending-download check.
            boolean success = adManager.adList != null && adManager.adList.size() != 0;
            if (success) {
                success = false;
                Iterator i = adManager.adList.iterator();

                while (i.hasNext()) {
                    // State 8 is only set by InstallApkBroadcast when a package matching an offer
                    // is added.
                    if (((GiftAd) i.next()).getAdState() == 8) {
                        success = true;
                        break;
                    }
                }
            }

            if (success) {
                webView.loadUrl("javascript:openRedTips()");
                redTipsShown = true;
                return;
            }
        }

        // Checked only after the red tips step, so on any one press the red tips take priority
        // over the loading prompt.
        if (!loadingShown && this.adManager.hasPendingDownload()) {
            webView.loadUrl("javascript:loading()");
            loadingShown = true;
            return;
        }

        // Tells the page which exit dialog the user already saw; if neither was shown, no back
        // report is sent.
        if (redTipsShown) {
            webView.loadUrl("javascript:infocBackRed()");
        } else if (loadingShown) {
            webView.loadUrl("javascript:infocBackInstall()");
        }
        // Pending downloads are started before the page is told to remove the red bag and the
        // activity finishes.
        adManager.startPendingDownloads();
        webView.loadUrl("javascript:deleteRedBag()");
        finish();
    }

    /**
     * After each page load, sends the page the installed non-system packages and a device profile
     * through getAds.
     */
    private final class PageClient extends PageWebViewClient {
        private PageClient() {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Harmless if the receiver already exists, because registerInstallReceiver returns
            // early when installReceiver is set.
            registerInstallReceiver();

            Context context;
            JSONArray installed;
            JSONObject obj;
            DisplayMetrics metric;
            context = GameSdk.getInstance().appContext;
            // Names of installed apps without FLAG_SYSTEM, put as a JSON array under "installed".
            installed = getNonSystemPackages();
            obj = new JSONObject();
            try {
                obj.put("installed", installed);
                obj.put("page", "1");
                obj.put("timestamp", System.currentTimeMillis());
                obj.put("task_conf_id", taskId);
                obj.put("versionName", AppInfoUtil.getVersionName(DownloadAppGiftActivity.this));
                obj.put("versionCode", AppInfoUtil.getVersionCode(DownloadAppGiftActivity.this));
                obj.put("imei", DeviceInfo.getImei());
                obj.put("mac", DeviceInfo.getMacAddress());
                obj.put("imsi", PhoneInfo.getImsi(context));
                // Spaces in the model are replaced so the value is one token; for example BRAND
                // "foo" and MODEL "A 1 Pro" give "foo_A_1_Pro".
                obj.put("model", android.os.Build.BRAND + "_" + android.os.Build.MODEL.replace(" ", "_"));
                obj.put("manufacture", android.os.Build.MANUFACTURER);
                obj.put("api_level", String.valueOf(DeviceInfo.getSdkVersion()));
                obj.put("osv", android.os.Build.VERSION.RELEASE);
                obj.put("androidId", AppChannelUtils.getAndroidId(context));
                obj.put("serialno", SerialUtil.getSerial());
                // Width and height come from two separate queries of the same default display.
                metric = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
                obj.put("sw", metric.widthPixels);
                metric = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
                obj.put("sh", metric.heightPixels);
                obj.put("dip", DeviceInfo.getDensity());
                obj.put("so", getResources().getConfiguration().orientation);
                obj.put("net", NetworkUtil.getNetworkType(context));
                obj.put("info_la", PhoneInfo.getLocationArea(context));
                obj.put("info_ci", PhoneInfo.getCellId(context));

                // The JSON is passed as a single-quoted string literal padded with a space on each
                // side, so the page receives text to parse rather than an object; any exception
                // from the puts or the call is only printed.
                webView.loadUrl("javascript:getAds(' " + obj.toString() + " ')");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Methods called from page JavaScript; WebView runs them on a background thread, which is why
     * every WebView or UI call here goes through runOnUiThread.
     */
    private final class JsBridge {
        UserInfoBean userInfo;
        Context context;
        DownloadHelper.DownloadListener2 adListener;

        public JsBridge(Context context, DownloadHelper.DownloadListener2 adListener) {
            // The logged-in user is captured once, when the bridge is built in onWebViewCreated,
            // so getAppToken keeps returning this snapshot's token.
            userInfo = UserInfoStore.getInstance(context).getLoggedInUser();
            this.context = context;
            this.adListener = adListener;
        }

        @JavascriptInterface
        public final void goBack() {
            // The back flow touches the WebView and finish(), so it is moved onto the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    setupWebView();
                }
            });
        }

        @JavascriptInterface
        public final void getAdState(String packageName) {
            // Unknown package names are ignored and the page gets no reply.
            final GiftAd ad = DownloadAppGiftActivity.this.adManager.findAdByPackage(packageName);
            if (ad == null) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (ad == null) {
                        return;
                    }

                    if (webView != null) {
                        String json = GiftAd.adToJsonStr(ad);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }

                        // In the state set for installed offers (5), setAd is pushed only the
                        // first time; the flag set further down suppresses every later refresh.
                        if (ad.getAdState() == 5 && ad.isShowOpenCashDlg()) {
                            return;
                        }

                        // State 3 is the state set by onDownloadSuccess; on refresh it shows the
                        // install toast and asks adManager to download the offer again with the
                        // activity's listener.
                        if (ad.getAdState() == 3) {
                            Toast.makeText(DownloadAppGiftActivity.this, getApplicationContext().getString(R.string.gift_install_app_toast), Toast.LENGTH_SHORT).show();
                            adManager.downloadAd(ad, DownloadAppGiftActivity.this.adListener);
                        }

                        if (ad.getAdState() == 5) {
                            ad.setShowOpenCashDlg(true);
                        }

                        // evaluateJavascript exists only from KITKAT; older releases fall back to
                        // loadUrl with the same script.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:setAd(" + json + ")", null);
                        } else {
                            webView.loadUrl("javascript:setAd(" + json + ")");
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public final void close() {
            finish();
        }

        @JavascriptInterface
        public final void downloadAd(String packageName) {
            // CallThrottle drops repeated taps that come in too quickly, so one click does not
            // start several downloads.
            if (CallThrottle.isRapidCall())
                return;

            final GiftAd ad = DownloadAppGiftActivity.this.adManager.findAdByPackage(packageName);
            if (ad == null) {
                return;
            }

            // The download starts before any report is sent, so a failing report cannot stop it.
            adManager.downloadAd(ad, adListener);
            // qys_type 3 is sent on every call, while qys_type 2 below is sent only once per
            // offer; reportAdEvent ignores offers whose res type is not 500 or 5127.
            reportAdEvent(3, ad);
            // Only res type 5133 offers get this extra report, with device details and the time
            // the list was shown.
            if (ad.getRes_type() == 5133) {
                String imsi = PhoneInfo.getImsi(GameSdk.getInstance().appContext);

                ZenvoVikRepository repository = ZenvoVikRepository.getInstance();
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public final void onSuccess(Object data) {
                    }

                    @Override
                    public final void onError(int errorCode, String errorMsg) {
                    }
                };

                String reportedPkg = ad.getPackageName();
                // This is 0 if initAdsDownloadState has not yet pushed a list to the page.
                long timeMillis = showTimestamp;
                JSONObject params;
                Context context;
                params = repository.buildParams();
                context = GameSdk.getInstance().appContext;
                try {
                    // 时间戳
                    params.put("timestamp", System.currentTimeMillis());
                    //广告包名
                    params.put("package_name", reportedPkg);
                    params.put("show_timestamp", timeMillis);
                    params.put("network", NetworkUtil.getNetworkType(context));
                    // 屏幕像素的宽*高
                    String solution = DeviceInfo.getScreenResolution();
                    // The helper's "W*H" form is sent as "WxH", for example "1080*1920" becomes
                    // "1080x1920".
                    params.put("resolution", solution.replace("*", "x"));
                    params.put("imei", DeviceInfo.getImei());
                    params.put("brand", android.os.Build.BRAND);
                    params.put("model", android.os.Build.MODEL);
                    params.put("imsi", imsi);
                    params.put("os_version", android.os.Build.VERSION.RELEASE);
                    params.put("xaid", DeviceInfo.getAndroidId());
                    //业务ID
                    ZenvoVikRepository.getInstance();
                    params.put("businessid", ZenvoVikRepository.getBusinessId());
                    //AppToken
                    params.put("app_token", repository.getAccessToken());
                    //APP版本号
                    params.put("apkversion", ZenvoVikRepository.getAppVersion());
                    //渠道号
                    params.put("apkchannel", ZenvoVikRepository.getApkChannel());
                    // If taskId is null or not numeric, the Integer.valueOf on the next put
                    // throws. The exception is caught and printed, and the request still goes out
                    // without task_conf_id.
                    params.put("device_token", AppSaveAccountInfoUtils.getDeviceLoginAccessToken(repository.context));
                    // 任务ID
                    params.put("task_conf_id", Integer.valueOf(taskId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both callbacks are empty, so the outcome of this report never affects the page
                // or the download.
                repository.requestSender.post("https://api.example/5/api/down_app/report/bt/", JsonObject.class, new DownloadReportListener(repository, callback),
                        new DownloadReportErrorListener(repository, callback),
                        params);
            }
            // isReportDownloadClick lives on the shared GiftAd, so the click event is sent once
            // per offer object; it is sent again only if initAdsDownloadState replaces the list.
            if (!ad.isReportDownloadClick) {
                reportAdEvent(2, ad);
                ad.isReportDownloadClick = true;
            }
            // func "60" marks the download click in the AdReporter funnel; the image of the offer
            // list uses "50", download success "36" and install "38".
            reportDownload(ad.getRes_type(), "60");
        }

        @JavascriptInterface
        public final void cancelDownloadAd(String packageName) {
            if (CallThrottle.isRapidCall())
                return;

            final GiftAd ad = DownloadAppGiftActivity.this.adManager.findAdByPackage(packageName);
            if (ad == null) {
                return;
            }

            // The download is cancelled before the state changes, so the refresh below reports the
            // cancelled state 9.
            DownloadHelper.cancelDownload(ad);
            // State 9 is not 3 or 5, so the refresh below only pushes setAd and triggers no toast
            // or re-download.
            ad.setAdState(9);
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (ad == null) {
                        return;
                    }

                    if (DownloadAppGiftActivity.this.webView != null) {
                        String json = GiftAd.adToJsonStr(ad);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }

                        if (ad.getAdState() == 5 && ad.isShowOpenCashDlg()) {
                            return;
                        }

                        if (ad.getAdState() == 3) {
                            Toast.makeText(DownloadAppGiftActivity.this, getApplicationContext().getString(R.string.gift_install_app_toast), Toast.LENGTH_SHORT).show();
                            adManager.downloadAd(ad, DownloadAppGiftActivity.this.adListener);
                        }

                        if (ad.getAdState() == 5) {
                            ad.setShowOpenCashDlg(true);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:setAd(" + json + ")", null);
                        } else {
                            webView.loadUrl("javascript:setAd(" + json + ")");
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public final void installAd(String packageName) {
            GiftAd ad = DownloadAppGiftActivity.this.adManager.findAdByPackage(packageName);
            if (ad == null) {
                return;
            }

            // Installs from the downloaded file and reports qys_type 6, the same pair
            // onDownloadSuccess sends when it installs while resumed.
            DownloadHelper.getInstance().installApk(ad);
            reportAdEvent(6, ad);
        }

        @JavascriptInterface
        public final void openAd(String packageName) {
            GiftAd ad = DownloadAppGiftActivity.this.adManager.findAdByPackage(packageName);
            if (ad == null) {
                return;
            }

            // Nothing is launched unless the package is actually installed, so a stale page button
            // does nothing.
            if (PackageUtil.isPackageInstalled(GameSdk.getInstance().appContext, ad.getPackageName())) {
                PackageUtil.launchPackage(GameSdk.getInstance().appContext, ad.getPackageName());
            }
        }

        @JavascriptInterface
        public final int getPopupType(String packageName) {
            // Default 3 is returned when there is no manager or no matching offer.
            int result = 3;
            if (DownloadAppGiftActivity.this.adManager == null) {
                return result;
            }

            GiftAd ad = DownloadAppGiftActivity.this.adManager.findAdByPackage(packageName);
            if (ad == null) {
                return result;
            }

            GiftAdManager adManager = DownloadAppGiftActivity.this.adManager;
            String pkg;
            // The first test passes only for an offer with a package name that is not installed
            // and is not in state 2, 3 or 5.
            boolean success = ad != null && !TextUtils.isEmpty(ad.getPackageName()) && !PackageUtil.isPackageInstalled(GameSdk.getInstance().appContext, ad.getPackageName())
                    && ad.getAdState() != 3 && ad.getAdState() != 5 && ad.getAdState() != 2;

            if (success) {
                pkg = ad.getPackageName();
                success = false;

                // another ad (not this package) is currently downloading
                if (adManager.adList != null && adManager.adList.size() != 0 && !TextUtils.isEmpty(pkg)) {
                    // Finds another offer, not this one, in state 2, the state set by
                    // onDownloadProgress.
                    Iterator i = adManager.adList.iterator();

                    while (i.hasNext()) {
                        GiftAd next = (GiftAd) i.next();
                        if (!pkg.equals(next.getPackageName()) && next.getAdState() == 2) {
                            success = true;
                            break;
                        }
                    }
                }

                success = success ? true : false;
            }

            // Result 1 when another offer is mid-download; otherwise 2 when NetworkUtil reports a
            // type other than 0 or 1, else 3. Example: this offer is new, another is in state 2,
            // so the result is 1. With none downloading and type 1, the result is 3.
            if (success) {
                result = 1;
            } else {
                int connectionType = NetworkUtil.getNetworkType(this.context);
                success = connectionType != 0 && connectionType != 1;

                if (success) {
                    result = 2;
                } else {
                    result = 3;
                }
            }

            return result;
        }

        @JavascriptInterface
        public final void showToast4More() {
            if (DownloadAppGiftActivity.this.adManager == null) {
                return;
            }

            // The toast appears only while a download is pending; otherwise the call does nothing.
            if (DownloadAppGiftActivity.this.adManager.hasPendingDownload()) {
                Toast.makeText(context, context.getString(R.string.giftad_download_tips), Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public final void networkError() {
            Toast.makeText(context, context.getString(R.string.giftad_networkerror_tips), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public final void initAdsDownloadState(String body) {
            try {
                List<GiftAd> installedAdPackages = null;
                // Gson maps the page's JSON array onto GiftAd objects; malformed JSON throws and
                // is caught at the end, so the page then receives no reply.
                List<GiftAd> ads = (ArrayList) new Gson().fromJson(body, new TypeToken<ArrayList<GiftAd>>() {
                }.getType());
                if (ads != null && ads.size() != 0) {
                    if (ads != null) {
                        // Built once from all installed packages, so each offer is checked with
                        // one map lookup instead of one PackageManager query per offer.
                        Map<String, PackageInfo> installedPkgSet = new HashMap<>();
                        List<PackageInfo> pkgList = GameSdk.getInstance().appContext.getPackageManager().getInstalledPackages(0);
                        if (pkgList != null) {
                            for (int j = 0; j < pkgList.size(); j++) {
                                PackageInfo packageInfo = pkgList.get(j);
                                installedPkgSet.put(packageInfo.packageName, packageInfo);
                            }
                        }

                        for (int index = 0; index < ads.size(); index++) {
                            GiftAd ad = ads.get(index);
                            if (ad != null) {
                                // Installed offers start in state 5 and all others in state 0,
                                // whatever state the page sent.
                                if (installedPkgSet.get(ad.getPackageName()) != null) {
                                    ad.setAdState(5);
                                } else {
                                    ad.setAdState(0);
                                }
                            }
                        }
                    }

                    // Offers with an empty package name are dropped, because every later lookup is
                    // by package.
                    installedAdPackages = new ArrayList<>(ads.size());
                    for (GiftAd ad : ads) {
                        if (!TextUtils.isEmpty(ad.getPackageName())) {
                            installedAdPackages.add(ad);
                        }
                    }
                }

                GiftAdManager adManager = DownloadAppGiftActivity.this.adManager;
                // An empty or missing result leaves the previous list in place rather than
                // clearing it.
                if (adManager.adList != null && installedAdPackages != null && installedAdPackages.size() != 0) {
                    adManager.adList.clear();
                    adManager.adList.addAll(installedAdPackages);
                }

                // Only a non-empty list is shown; every other case ends in noAdTips.
                if (webView != null && installedAdPackages != null && installedAdPackages.size() != 0) {
                    final String jsonArray = GiftAd.adsToJsonArray(installedAdPackages);
                    if (TextUtils.isEmpty(jsonArray)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                if (webView != null) {
                                    webView.loadUrl("javascript:noAdTips()");
                                }
                            }
                        });
                        return;
                    }

                    // Recorded before the impression reports; downloadAd later sends it as
                    // show_timestamp.
                    showTimestamp = System.currentTimeMillis();
                    // Each shown offer sends one impression: qys_type 1 and func "50".
                    for (GiftAd ad : installedAdPackages) {
                        reportAdEvent(1, ad);
                        reportDownload(ad.getRes_type(), "50");
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:setAds(" + jsonArray + ")");
                            }
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:noAdTips()");
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public final void getNewAds() {
            // The list cannot be swapped while a download is pending, because the new list would
            // replace the offers that the running downloads update.
            if (DownloadAppGiftActivity.this.adManager.hasPendingDownload()) {
                Toast.makeText(context, context.getString(R.string.giftad_download_disable_change_tips), Toast.LENGTH_SHORT).show();
                return;
            }

            // Builds the same payload as PageClient.onPageFinished on the UI thread; the page
            // answers by calling initAdsDownloadState again.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Context context;
                    JSONArray installed;
                    JSONObject obj;
                    DisplayMetrics metric;
                    context = GameSdk.getInstance().appContext;
                    installed = getNonSystemPackages();
                    obj = new JSONObject();
                    try {
                        obj.put("installed", installed);
                        obj.put("page", "1");
                        obj.put("timestamp", System.currentTimeMillis());
                        obj.put("task_conf_id", taskId);
                        obj.put("versionName", AppInfoUtil.getVersionName(DownloadAppGiftActivity.this));
                        obj.put("versionCode", AppInfoUtil.getVersionCode(DownloadAppGiftActivity.this));
                        obj.put("imei", DeviceInfo.getImei());
                        obj.put("mac", DeviceInfo.getMacAddress());
                        obj.put("imsi", PhoneInfo.getImsi(context));
                        obj.put("model", android.os.Build.BRAND + "_" + android.os.Build.MODEL.replace(" ", "_"));
                        obj.put("manufacture", android.os.Build.MANUFACTURER);
                        obj.put("api_level", String.valueOf(DeviceInfo.getSdkVersion()));
                        obj.put("osv", android.os.Build.VERSION.RELEASE);
                        obj.put("androidId", AppChannelUtils.getAndroidId(context));
                        obj.put("serialno", SerialUtil.getSerial());
                        metric = new DisplayMetrics();
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
                        obj.put("sw", metric.widthPixels);
                        metric = new DisplayMetrics();
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
                        obj.put("sh", metric.heightPixels);
                        obj.put("dip", DeviceInfo.getDensity());
                        obj.put("so", getResources().getConfiguration().orientation);
                        obj.put("net", NetworkUtil.getNetworkType(context));
                        obj.put("info_la", PhoneInfo.getLocationArea(context));
                        obj.put("info_ci", PhoneInfo.getCellId(context));

                        webView.loadUrl("javascript:getAds(' " + obj.toString() + " ')");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public final String getKey(String packageName) {
            // The result is a signed byte array, so negative values print as such, for example
            // -12.
            byte[] output = DeviceInfo.xorEncode(packageName);
            // rendered as a JSON-style byte array, e.g. [1,2,3]
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (int i = 0; i < output.length; i++) {
                builder.append(output[i]).append(",");
            }
            // This removes the trailing comma left by the loop before closing the bracket.
            builder.deleteCharAt(builder.toString().length() - 1).append("]");
            return builder.toString();
        }

        @JavascriptInterface
        public final String getAppToken() {
            // Returns an empty string, not null, when no user was logged in when the bridge was
            // built.
            return userInfo != null ? userInfo.getAccessToken() : "";
        }

        @JavascriptInterface
        public final String getDeviceToken() {
            return AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
        }

        @JavascriptInterface
        public final String getApkVersion() {
            return String.valueOf(AppInfoUtil.getVersionCode(DownloadAppGiftActivity.this));
        }

        @JavascriptInterface
        public final String getApkChannel() {
            return ChannelInfo.getChannelId();
        }

        @JavascriptInterface
        public final String getXaid() {
            return AppChannelUtils.getAndroidId(context);
        }

        @JavascriptInterface
        public final String getBusinessid() {
            ZenvoVikRepository.getInstance();
            return ZenvoVikRepository.getBusinessId();
        }

        @JavascriptInterface
        public final String getTaskConfId() {
            return DownloadAppGiftActivity.this.taskId;
        }

        @JavascriptInterface
        public final void updateAdToOpen(String packageName) {
            GiftAd ad = DownloadAppGiftActivity.this.adManager.findAdByPackage(packageName);
            if (ad == null) {
                return;
            }
            // Changes only the native state; the page is not sent a setAd refresh here.
            ad.setAdState(5);
        }

        @JavascriptInterface
        public final String getReportData() {
            return buildReportData();
        }
    }

    /**
     * Download callbacks that go through a weak reference, so a pending download does not keep a
     * closed activity in memory.
     */
    private static final class WeakAdListener implements DownloadHelper.DownloadListener2 {
        WeakReference<DownloadAppGiftActivity> activityRef;

        public WeakAdListener(DownloadAppGiftActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onDownloadSuccess(final GiftAd ad) {
            // Each callback drops the event when the activity has been collected or is finishing.
            final DownloadAppGiftActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            // Success is reported (qys_type 4, func "36") before the state change is queued.
            activity.reportAdEvent(4, ad);
            activity.reportDownload(ad.getRes_type(), "36");
            // The state change and the auto-install run as a GameSdkTasks job, and only the setAd
            // refresh is posted back to the UI thread.
            GameSdkTasks.execute(0, new Runnable() {
                @Override
                public final void run() {
                    activity.webView.loadUrl("javascript:openInstallTips()");
                    // State 3 makes the refresh below show the install toast and call downloadAd
                    // again for this offer.
                    ad.setAdState(3);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (ad == null) {
                                return;
                            }

                            if (activity.webView != null) {
                                String json = GiftAd.adToJsonStr(ad);
                                if (TextUtils.isEmpty(json)) {
                                    return;
                                }

                                if (ad.getAdState() == 5 && ad.isShowOpenCashDlg()) {
                                    return;
                                }

                                if (ad.getAdState() == 3) {
                                    Toast.makeText(activity, activity.getApplicationContext().getString(R.string.gift_install_app_toast), Toast.LENGTH_SHORT).show();
                                    activity.adManager.downloadAd(ad, activity.adListener);
                                }

                                if (ad.getAdState() == 5) {
                                    ad.setShowOpenCashDlg(true);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    activity.webView.evaluateJavascript("javascript:setAd(" + json + ")", null);
                                } else {
                                    activity.webView.loadUrl("javascript:setAd(" + json + ")");
                                }
                            }
                        }
                    });

                    // The installer opens only while the activity is in the foreground; otherwise
                    // the page's installAd call has to start it.
                    if (activity.resumed) {
                        DownloadHelper.getInstance().installApk(ad);
                        activity.reportAdEvent(6, ad);
                    }
                }
            });
        }

        @Override
        public final void onDownloadProgress(final GiftAd ad) {
            final DownloadAppGiftActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            GameSdkTasks.execute(0, new Runnable() {
                @Override
                public final void run() {
                    // Each progress callback sets state 2, which getPopupType and the refresh
                    // check, then pushes the updated offer.
                    ad.setAdState(2);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (ad == null) {
                                return;
                            }

                            if (activity.webView != null) {
                                String json = GiftAd.adToJsonStr(ad);
                                if (TextUtils.isEmpty(json)) {
                                    return;
                                }

                                if (ad.getAdState() == 5 && ad.isShowOpenCashDlg()) {
                                    return;
                                }

                                if (ad.getAdState() == 3) {
                                    Toast.makeText(activity, activity.getApplicationContext().getString(R.string.gift_install_app_toast), Toast.LENGTH_SHORT).show();
                                    activity.adManager.downloadAd(ad, activity.adListener);
                                }

                                if (ad.getAdState() == 5) {
                                    ad.setShowOpenCashDlg(true);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    activity.webView.evaluateJavascript("javascript:setAd(" + json + ")", null);
                                } else {
                                    activity.webView.loadUrl("javascript:setAd(" + json + ")");
                                }
                            }
                        }
                    });
                }
            });
        }

        @Override
        public final void onDownloadFailed(final GiftAd ad) {
            final DownloadAppGiftActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            GameSdkTasks.execute(0, new Runnable() {
                @Override
                public final void run() {
                    // State 6 is pushed with no toast and no re-download, because the refresh acts
                    // only on states 3 and 5.
                    ad.setAdState(6);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (ad == null) {
                                return;
                            }

                            if (activity.webView != null) {
                                String json = GiftAd.adToJsonStr(ad);
                                if (TextUtils.isEmpty(json)) {
                                    return;
                                }

                                if (ad.getAdState() == 5 && ad.isShowOpenCashDlg()) {
                                    return;
                                }

                                if (ad.getAdState() == 3) {
                                    Toast.makeText(activity, activity.getApplicationContext().getString(R.string.gift_install_app_toast), Toast.LENGTH_SHORT).show();
                                    activity.adManager.downloadAd(ad, activity.adListener);
                                }

                                if (ad.getAdState() == 5) {
                                    ad.setShowOpenCashDlg(true);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    activity.webView.evaluateJavascript("javascript:setAd(" + json + ")", null);
                                } else {
                                    activity.webView.loadUrl("javascript:setAd(" + json + ")");
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Static entry point that builds the launch intent from the SDK's application context.
     */
    public static void launch(String navigateUrl, String taskId) {
        Intent intent = new Intent(GameSdk.getInstance().appContext, DownloadAppGiftActivity.class);
        // NEW_TASK is needed because the intent is built from an application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("finance_navigate_url", navigateUrl);
        intent.putExtra("is_default_theme", true);
        intent.putExtra("task_id", taskId);
        // The intent is handed to NetworkUtils.canHandleIntent, and its return value is not used.
        NetworkUtils.canHandleIntent(GameSdk.getInstance().appContext, intent);
    }

    /**
     * Any exception while listing packages is swallowed, so the caller gets the names collected so
     * far, possibly an empty array.
     */
    private JSONArray getNonSystemPackages() {
        PackageManager packageManager = getPackageManager();
        JSONArray packages = new JSONArray();
        try {
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                // Only packages without FLAG_SYSTEM are listed, so the page sees apps installed by
                // the user or by updates outside the system image.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.put(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
        }
        return packages;
    }

    /**
     * Builds the JSON string returned by getReportData, with device, channel, locale and network
     * fields; if a put throws, the fields added so far are still returned.
     */
    private String buildReportData() {
        Context context = GameSdk.getInstance().appContext;
        LocaleInfo localeInfo = AppChannelUtils.getLocaleInfo(context);
        JSONObject obj = new JSONObject();

        try {
            obj.put("xaid", AppChannelUtils.getAndroidId(context));
            obj.put("mcc", DeviceInfo.getMcc());
            obj.put("ver", AppInfoUtil.getVersionCode(this));
            obj.put("host_ver", "");
            obj.put("cn", ChannelInfo.getChannelId());
            obj.put("cn2", ChannelInfo.getChannelId2());
            // The locale is formatted with Locale.US so the pattern is applied the same way on
            // every device, for example "en_US".
            obj.put("cl", String.format(Locale.US, "%s_%s", localeInfo.language, localeInfo.country));
            obj.put("osver", android.os.Build.VERSION.RELEASE);
            obj.put("brand", android.os.Build.BRAND);
            obj.put("model", android.os.Build.MODEL);

            // connection type 1 -> 2, 0 -> 0, anything else -> 1
            int netType = NetworkUtil.getNetworkType(context) != 1
                    ? NetworkUtil.getNetworkType(context) == 0 ? 0 : 1
                    : 2;
            obj.put("nettype", netType);

            obj.put("mnc", DeviceInfo.getMnc());
            // The theme is flipped into a number: the default theme gives 0 and any other gives 1.
            obj.put("theme", !isDefaultTheme ? 1 : 0);
            obj.put("state", "");

            // A random UUID is cut to its first 8 characters, for example "3f2a9c1e-..." becomes
            // "3f2a9c1e".
            String uuid = UUID.randomUUID().toString();
            if (uuid != null && uuid.length() >= 8) {
                uuid = uuid.substring(0, 8);
            }
            obj.put("uuid", uuid);

            obj.put("iid", "");
            obj.put("root2", String.valueOf(DeviceInfo.isRooted()));
            obj.put("serial2", SerialUtil.getSerial());
            obj.put("prodid", "2");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public void onBackPressed() {
        setupWebView();
    }

    /**
     * Back presses are routed here so that the staged exit in setupWebView always runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key are consumed, but only the up event acts, so
        // one press moves one step.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets onDownloadSuccess know it may open the installer at once.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so that downloads finishing in the background do not open the
        // installer.
        resumed = false;
    }

    /**
     * Tear-down clears the shared list, drops the listener, starts any pending downloads and then
     * unregisters the package receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager.adList != null) {
            adManager.adList.clear();
        }
        adListener = null;
        adManager.startPendingDownloads();
        if (installReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, for example when
            // registration failed, so errors are ignored.
            try {
                unregisterReceiver(installReceiver);
            } catch (Exception ex) {
            }
            installReceiver = null;
        }
    }

    /**
     * Guarded by the installReceiver field, so onCreate and every onPageFinished share one
     * receiver.
     */
    private void registerInstallReceiver() {
        if (installReceiver != null) {
            return;
        }
        installReceiver = new InstallApkBroadcast();

        IntentFilter intentFilter = new IntentFilter();
        // Listens for packages being added and removed; the "package" scheme is needed because
        // these broadcasts carry package: URIs.
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A failed registration is ignored, and installReceiver stays set, so no later retry
            // happens.
            registerReceiver(installReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Reacts only to package changes whose package name matches an offer in adManager.
     */
    public class InstallApkBroadcast extends BroadcastReceiver {

        public InstallApkBroadcast() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            // For a package: URI, the scheme-specific part is the bare package name.
            final String pkgName = data.getSchemeSpecificPart();
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            final GiftAd ad = adManager.findAdByPackage(pkgName);
            if (ad == null) {
                return;
            }
            // On removal nothing changes natively; the offer's current state is only pushed to the
            // page again below.
            if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                webView.loadUrl("javascript:closeInstallTips()");
                // State 8 is what the back flow looks for when deciding to show the red tips.
                ad.setAdState(8);
                // The install is reported as qys_type 5 and func "38".
                reportAdEvent(5, ad);
                reportDownload(ad.getRes_type(), "38");
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (webView != null) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("package", pkgName);
                                obj.put("res_type", ad.getRes_type());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The page gets the package and res type as a quoted JSON string.
                            webView.loadUrl("javascript:installed('" + obj.toString() + "')");
                        }
                    }
                });
                // After install, the offer's download task is cancelled through DownloadHelper.
                DownloadHelper.getInstance().cancelDownload(ad);
            }
            // Runs for both added and removed packages; after an install the offer is in state 8,
            // so only setAd is pushed.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (ad == null) {
                        return;
                    }
                    if (webView != null) {
                        String json = GiftAd.adToJsonStr(ad);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        if (ad.getAdState() == 5 && ad.isShowOpenCashDlg()) {
                            return;
                        }
                        if (ad.getAdState() == 3) {
                            Toast.makeText(DownloadAppGiftActivity.this, getApplicationContext().getString(R.string.gift_install_app_toast), Toast.LENGTH_SHORT).show();
                            adManager.downloadAd(ad, adListener);
                        }
                        if (ad.getAdState() == 5) {
                            ad.setShowOpenCashDlg(true);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:setAd(" + json + ")", null);
                        } else {
                            webView.loadUrl("javascript:setAd(" + json + ")");
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts a numbered funnel event for one offer; the calls here use 1 for impression, 2 for
     * first click, 3 for each click, 4 for download success, 5 for install and 6 for starting the
     * installer.
     */
    private void reportAdEvent(int qysType, GiftAd ad) {
        // Offers of any other res type are not reported to this endpoint at all.
        if (ad.getRes_type() != 500 && ad.getRes_type() != 5127) {
            return;
        }
        ZenvoVikRepository repository = ZenvoVikRepository.getInstance();
        // Both callbacks are empty, so report failures are silent.
        ResultCallback callback = new ResultCallback() {
            @Override
            public final void onError(int errorCode, String errorMsg) {

            }

            @Override
            public final void onSuccess(Object data) {

            }
        };
        String taskId = this.taskId;
        String packageName = ad.getPackageName();
        String qysChannel = ad.getQys_channel();
        String qysSequence = ad.getQys_sequence();
        JSONObject params = repository.buildParams();
        try {
            params.put("timestamp", System.currentTimeMillis());
            params.put("package_name", packageName);
            params.put("qys_type", qysType);
            params.put("qys_channel", qysChannel);
            params.put("qys_sequence", qysSequence);
            params.put("xaid", DeviceInfo.getAndroidId());
            ZenvoVikRepository.getInstance();
            params.put("businessid", ZenvoVikRepository.getBusinessId());
            params.put("app_token", repository.getAccessToken());
            params.put("apkversion", ZenvoVikRepository.getAppVersion());
            params.put("apkchannel", ZenvoVikRepository.getApkChannel());
            params.put("device_token", AppSaveAccountInfoUtils.getDeviceLoginAccessToken(repository.context));
            // A null or non-numeric taskId throws here, and the empty catch drops it, so the
            // request is sent without task_conf_id.
            params.put("task_conf_id", Integer.valueOf(taskId));
        } catch (Exception e) {
        }
        // Sent even if building the parameters failed part way, with whatever fields were already
        // added.
        repository.requestSender.post("https://api.example/2/api/down_app/report/qys/", JsonObject.class, new AdEventReportListener(repository, callback),
                new AdEventReportErrorListener(repository, callback), params);
    }
}
