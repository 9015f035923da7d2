/*
 * Reacts to a click on an ad through the AdLoader interface. load first takes early exits for a
 * wormhole URL, a style-50021 ad and priority 121212, then branches on the context's level to
 * launch an installed app, open a web or market page, start a browser, or start a download. The
 * private load overload prefers a landing page over a download and reports a status code to the
 * logic manager's handler. downloadApp builds an EmptyAd descriptor and binds it to the ad's
 * download progress. The callback fires on every path except a null context or ad, or a level-1
 * download that downloadApp reports as not started.
 */
package com.cmcm.ad.click;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.adhandlelogic.AdHandleLogicManager;
import com.cmcm.ad.data.b.model.AdBase;
import com.cmcm.ad.data.dataProvider.adlogic.device.LinkOpener;
import com.cmcm.ad.data.dataProvider.adlogic.device.PackageUtil;
import com.cmcm.ad.data.dataProvider.adlogic.model.EmptyAd;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.downloader.AdDownloadHelper;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;
import com.cmcm.ad.engine.ad.state.AdContext;
import com.cmcm.ad.engine.ad.state.AdLoader;
import com.cmcm.ad.engine.ad.state.AdSettings;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.engine.cache.download.DownloadState;
import com.cmcm.ad.market.activity.MarketAppWebActivity;
import com.cmcm.ad.utils.ApkInstaller;
import com.cmcm.ad.utils.browser.BrowserInfoProvider;
import com.cmcm.ad.utils.browser.bean.BrowserInfo;

import org.json.JSONObject;

/**
 * 处理广告的点击事件处理
 */
public final class AdActionHandler implements AdLoader {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private long delayMillis = 4000;

    @Override
    public final void load(AdSettings settings, AdContext adContext, LoaderCallback callback) {
        // A null context or ad returns at once without notifying the callback, unlike every later
        // early exit.
        if (null == adContext) {
            return;
        }
        AdItem ad = adContext.getAd();
        if (null == ad) {
            return;
        }

        String url = adContext.getUrl();
        // The stored value is unboxed to a primitive boolean, so the key must hold a Boolean.
        boolean hasData = (boolean) adContext.getValue("key_wormhole");
        // Both a non-empty URL and the wormhole flag are needed; either alone falls through to the
        // later checks.
        if (!TextUtils.isEmpty(url) && hasData) {
            // 有url并且在虫洞中时，直接通知回调
            notifyCallback(callback);
            return;
        }

        // 顶部应用广告直接跳到新的Activity
        if (ad.getStyle() == 50021) {
            // The target activity is named by class string inside the context's own package.
            Intent intent = new Intent();
            intent.setClassName(adContext.getContext(), "com.alterel.findtopad.FindTopAdActivity");
            String token = adContext.getAd().getToken();
            // Without a token nothing is started, but the callback below is still notified.
            if (!TextUtils.isEmpty(token)) {
                intent.putExtra("findTopAdUrl", token);
                // NEW_TASK is required by Android when the context used to start the activity is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failure to start the activity is printed and swallowed, so the click still
                // completes.
                try {
                    adContext.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notifyCallback(callback);
            return;
        }

        // Whatever the position id, this branch only notifies the callback and returns.
        // It never reaches the level switch.
        if (adContext.getPriority() == 121212) {
            String posId = adContext.getAd().getPosId();

            if (adContext.getPriority() == 121212) {
                if (!TextUtils.isEmpty(posId) && !"116141".equals(posId)
                        && !"108189".equals(posId)) {
                    if (!TextUtils.isEmpty(posId)
                            && !"".equals(posId)
                            && !"108207".equals(posId)
                            && !"108203".equals(posId)
                            && !"108206".equals(posId)
                            && !"116141".equals(posId)
                            && !"116140".equals(posId)
                            && !"116139".equals(posId)) {
                        "116111".equals(posId);
                    }
                }
                notifyCallback(callback);
                return;
            }
        }


        // Holds whether to notify the callback at the end; it starts true, so levels that never
        // change it (such as the default case) still notify.
        boolean[] flagArray = new boolean[] { true };
        switch (adContext.getLevel()) {
        case 1:
            boolean installed = false;
            // The placement id is used as a package name here; the app counts as installed only if
            // the package exists and the ad's download status is 8.
            if (null != ad && ApkInstaller.isApkInstalled(AdSdkCore.getInstance().hostInfo.getContext(), ad.getPlacementId())
                    && ad.getDownloadProgress().status == 8) {
                installed = true;
            }

            if (installed) {
                PackageUtil.launchPackage(adContext.getContext(), ad.getPlacementId());
                flagArray[0] = true;
            } else {
                // At this level only, downloadApp's result decides notification, so a click that
                // starts no download leaves the callback silent.
                flagArray[0] = downloadApp(settings, adContext);
            }
            break;
        case 2:
            String posId = ad.getPosId();
            // When the token equals one fixed page address, a stub activity is started instead of
            // any web page, and start failures are ignored.
            if ("http://promo.example/2017/huodong/xyysll/index.html".equals(ad.getToken())) {
                Context context = adContext.getContext();
                ad.getToken();

                if (context != null) {
                    try {
                        Intent i = new Intent();
                        i.setClassName(context, "com.cm.plugin.stub.ActivityStubOnMainProcessStandard1");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            } else {
                // Otherwise the context URL is read as JSON; action and appid stay 0 when absent
                // or when parsing fails.
                String urlKey = adContext.getUrl();
                int action = 0, appId = 0;
                try {
                    JSONObject urlJson = new JSONObject(urlKey);
                    if (urlJson.has("action")) {
                        action = urlJson.getInt("action");
                    }
                    if (urlJson.has("appid")) {
                        appId = urlJson.getInt("appid");
                    }
                    if (urlJson.has("app_name")) {
                        urlJson.getString("app_name");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, a URL of {"action":2} has no appid, so appId stays 0 and the ad's
                // web page opens below.
                if (action != 0 && appId != 0) {
                    if (posId != null) {
                        try {
                            Integer.parseInt(posId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The page is opened with the SDK host's application context rather than the
                    // click context.
                    MarketAppWebActivity.openAdWebPage(AdSdkCore.getInstance().getAppInfo().getContext().getApplicationContext(), ad.getToken(),
                            posId, ad.getId(), adContext.getName());
                }
            }
            flagArray[0] = true;

            break;
        case 3:
            // Level 3 opens the token in a browser and then falls through into level 5, which only
            // sets the notify flag.
            Context context = adContext.getContext();
            String pageUrl = ad.getToken();
            new BrowserInfo();
            BrowserInfoProvider.getInstance().startBrowser(context, pageUrl);
        case 5:
            flagArray[0] = true;
            break;
        // Level 4 prefers opening a link in an installed app; every failure path falls back to the
        // private load, which opens a landing page or starts a download.
        case 4:
            if (null != ad && !TextUtils.isEmpty(ad.getPlacementId())) {
                if (PackageUtil.isPackageInstalled(adContext.getContext(), ad.getPlacementId())) {
                    // The context title serves as the link passed to the installed package.
                    boolean viewLinkRet = LinkOpener.openLink(adContext.getContext(), ad.getPlacementId(), adContext.getTitle());
                    if (!viewLinkRet) {
                        /* 广告已经安装了，但是打开失败了，就执行下载 */
                        load(settings, adContext, ad);
                        flagArray[0] = true;
                    }
                } else {
                    load(settings, adContext, ad);
                    flagArray[0] = true;
                }
            } else if (!TextUtils.isEmpty(adContext.getTitle())) {
                // With no placement id but a title, the link is opened without a known package.
                boolean openViewLinkRet = LinkOpener.openLink(adContext.getContext(), ad.getPlacementId(), adContext.getTitle());
                if (!openViewLinkRet) {
                    /* 打开失败，执行下载 */
                    load(settings, adContext, ad);
                    flagArray[0] = true;
                }
            } else {
                /* 没有包名也没有链接，执行下载 */
                load(settings, adContext, ad);
                flagArray[0] = true;
            }
            break;
        default:
            break;
        }

        if (flagArray[0]) {
            notifyCallback(callback);
        }
    }

    /**
     * <p>
     * 有落地页时打开落地页，否则有下载地址时开始下载
     * </P>
     *
     * @param loader
     * @param context
     * @param adItem
     */
    private static void load(AdSettings loader, AdContext context, AdItem adItem) {

        // The context description is treated as the landing page address and takes priority over a
        // download.
        String landingPage = context.getDescription();
        if (!TextUtils.isEmpty(landingPage)) {
            // To load landingPage
            MarketAppWebActivity.openAdWebPage(AdSdkCore.getInstance().getAppInfo().getContext().getApplicationContext(), landingPage, adItem.getPosId(),
                    adItem.getId(), context.getName());
            // Status 257 is reported after opening a landing page and 258 after a download
            // attempt; with neither a description nor a token nothing happens and no status is
            // sent.
            AdHandleLogicManager.getInstance().handler.onStatus(loader, 257);
        } else if (!TextUtils.isEmpty(adItem.getToken())) { // download app
            // The download result is ignored, so 258 is reported even when no download starts.
            downloadApp(loader, context);
            AdHandleLogicManager.getInstance().handler.onStatus(loader, 258);
        }
    }

    /**
     * <p>从广告对象{@link AdItem}中获取下载相关对象，然后调用下载sdk的方法开启下载</p>
     *
     * @param loader
     * @param context
     * @return
     */
    private static boolean downloadApp(AdSettings loader, AdContext context) {
        final AdItem adItem = context.getAd();
        if (null == adItem) {
            return false;
        }

        // The progress record is looked up by the ad's token; without one, the method returns
        // false before anything is bound.
        DownloadProgress progress = AdDownloadHelper.getInstance().getProgress(adItem.getToken());
        if (null == progress) {
            return false;
        }

        // 更新下载状态数据
        DownloadState state = progress.downloadState;
        // The helper's current state is copied into the ad's own progress before its status is
        // checked.
        if (null != state) {
            if (null != adItem.getDownloadProgress()) {
                adItem.getDownloadProgress().updateState(state);
            }
        }

        boolean downloadApp = false;
        // Only status 0 or 3 makes this click start a download.
        if (adItem.getDownloadProgress().status == 0
                || adItem.getDownloadProgress().status == 3) {
            // To download apk when click
            downloadApp = true;
        }

        // A PicksNativeAd downloads at most once: the first eligible click marks it finished and
        // returns true, and every later click sees isFinished and returns false.
        if (adItem instanceof PicksNativeAd && downloadApp) {
            final AdBase picksAd = (AdBase) adItem;
            final boolean isFinished = picksAd.isFinished();
            if (isFinished) {
                downloadApp = false;
            } else {
                picksAd.markFinished();
            }
        }

        EmptyAd emptyAd = new EmptyAd();
        emptyAd.setPlacementId(adItem.getPlacementId());
        emptyAd.setToken(adItem.getToken());
        // The ad id falls back in order: the item's id, then the info's ad id, then the info's
        // icon URL.
        if (TextUtils.isEmpty(adItem.getId())) {
            AdInfoProvider adItemInfo = adItem.getInfo();
            if (null != adItemInfo) {
                if (TextUtils.isEmpty(adItemInfo.getAdId())) {
                    emptyAd.setAdId(adItemInfo.getIconUrl());
                } else {
                    emptyAd.setAdId(adItemInfo.getAdId());
                }
            }
        } else {
            emptyAd.setAdId(adItem.getId());
        }
        emptyAd.setImageUrl(adItem.getImageUrl());

        // Timeout, name, priority and description come from the settings; the settings tag becomes
        // the package name.
        emptyAd.setTimeout(loader.getTimeout());
        emptyAd.setName(loader.getName());
        emptyAd.setPriority(loader.getPriority());
        emptyAd.setDescription(loader.getDescription());
        emptyAd.setTitle(context.getTitle());
        emptyAd.packageName = loader.getTag();
        // The ad_status extra is optional and is copied only when present.
        Integer adStatus = (Integer) adItem.getExtra("ad_status");
        if (null != adStatus && adStatus instanceof Integer) {
            emptyAd.setAdType(adStatus);
        }

        // A state of 8 is reset to 0 when the placement id is not actually installed, so the
        // binding below does not treat the app as installed.
        if (adItem.getDownloadProgress().downloadState.state == 8
                && !ApkInstaller.isApkInstalled(AdSdkCore.getInstance().getAppInfo().getContext(), adItem.getPlacementId())) {
            // 记录为已安装但实际未安装时，重置状态
            adItem.getDownloadProgress().downloadState.state = 0;
        }

        // Binding happens whether or not a download was chosen, so the progress is always attached
        // to the descriptor.
        AdDownloadHelper.getInstance().bind(adItem.getDownloadProgress(), loader.getKey(), emptyAd, "");

        return downloadApp;
    }

    /**
     * 请求结束通知回调接口
     */
    private static void notifyCallback(LoaderCallback callback) {
        // A null callback is allowed and simply skipped.
        if (null == callback)
            return;
        callback.onLoaded();
    }
}
