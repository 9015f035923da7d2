/*
 * Wraps an AdDetails entity as an AdBase and answers the ad's getters, type codes, report flags
 * and cached content from the entity's fields, style and load strategy. Styles that
 * ErrorCodeChecker calls retryable switch several getters to the entity's AdInfoProvider instead
 * of its own fields. bindView saves the show count back into the entity and starts a
 * PicksViewCheckHelper. That helper's checks and screen receiver stay set up until the next
 * bindView or an unShow releases it. fillReportData and hasReported decide when shows are
 * reported, and deep-link ads follow separate rules there.
 */
package com.cmcm.ad.data.dataProvider.adlogic.model;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.preload.AdMainLogic;
import com.cmcm.ad.data.b.model.AdBase;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;
import com.cmcm.ad.data.dataProvider.adlogic.device.ErrorCodeChecker;
import com.cmcm.ad.data.dataProvider.adlogic.device.LocationTextFormatter;
import com.cmcm.ad.data.dataProvider.adlogic.report.AdShowReporter;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.device.LockScreenChecker;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead.NativeAdListener;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead.PicksViewCheckHelper;
import com.cmcm.ad.data.vast.AdInfo;
import com.cmcm.ad.data.vast.VastTracker.VastEvent;
import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;
import com.cmcm.ad.engine.cache.AdCacheManager;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.ui.util.BackgroundThread;

import java.util.List;

public final class PicksNativeAd extends AdBase implements PicksViewCheckHelper.CheckListener {

    /**
     * When null, most getters return a default. shouldCache, isExpired, isVideoAd, bindView,
     * fillClickHandler, isWormhole, getRetryCount and getLoadPriority read it without a check and
     * need it set.
     */
    public AdDetails adEntity = null;

    private Context context2 = null;

    private NativeAdListener listener = null;

    /**
     * Each bindView creates this helper. It is kept so that the next bindView or unShow can
     * release it.
     */
    private PicksViewCheckHelper checkHelper;

    public PicksNativeAd(final AdDetails adEntity, final String posId, final String adId,
            final Context context, final NativeAdListener listener, final int sourceType) {
        loadTime = System.currentTimeMillis();
        this.adEntity = adEntity;
        adPosId = posId;
        context2 = context;
        this.listener = listener;
        adSourceType = sourceType;
        this.adId = adId;
        adIndex = 0;
        if (adEntity != null) {
            // Restores the show count saved in the entity extras under cpt_show_count. bindView
            // writes it back.
            showCount = adEntity.getExtInt("cpt_show_count");
        }
        setExtra(adId);

        if (this.adEntity != null) {
            // Reattaches any download progress cached under this entity's token and re-applies its
            // own downloadState, so an ad rebuilt from the same entity keeps that progress.
            DownloadProgress progress = AdCacheManager.getProgress(this.adEntity.getToken());
            if (progress != null) {
                progress.updateState(progress.downloadState);
                this.adEntity.downloadProgress = progress;
            }
        }
    }

    @Override
    public String getId() {
        final AdDetails entity = adEntity;
        if (entity == null) {
            return "";
        } else if (ErrorCodeChecker.isRetryableError(getStyle())
                && getInfo() != null) {
            return getInfo().getAdId();
        } else if (adEntity.isLbs()) {
            return LocationTextFormatter.formatLocation(entity.getTitle());
        }
        return adEntity.getTitle();
    }

    @Override
    public String getIconUrl() {
        final AdDetails entity = adEntity;
        if (entity == null) {
            return "";
        }
        final int style = entity.style;
        // Styles 50001, 1070 and 1092 reuse the image URL as the icon.
        if (style == 50001 || style == 1070 || style == 1092) {
            return getImageUrl();
        }
        return adEntity.iconUrl;
    }

    @Override
    public String getImageUrl() {
        final AdDetails entity = adEntity;
        if (entity == null) {
            return "";
        }
        return adEntity.getImageUrl();
    }

    @Override
    public String getPackageName() {
        final AdDetails entity = adEntity;
        if (entity == null) {
            return "";
        } else if (ErrorCodeChecker.isRetryableError(getStyle())
                && getInfo() != null) {
            return getInfo().getIconUrl();
        } else if (adEntity.isLbs()) {
            return LocationTextFormatter.formatLocation(entity.description);
        }
        return entity.description;
    }

    @Override
    public List<String> getTags() {
        final AdDetails entity = adEntity;
        if (entity == null) {
            return null;
        } else if (1 != getDefaultType()) {
            return null;
        }
        return entity.getTags();
    }

    @Override
    protected int getDefaultType() {
        AdDetails entity = adEntity;
        if (entity == null) {
            return 0;
        }

        int type = 0;
        switch (adEntity.style) {
            case 60001:
            case 50011:
            case 70012:
                type = 11;
                break;
            case 70002:
                type = 1;
                break;
            case 70003:
                type = 2;
                break;
            case 4011:
                type = 16;
                break;
            case 1016:
                type = 3;
                break;
            case 1091:
                type = 18;
                break;
            case 50006:
                type = 4;
                break;
            case 50012:
                type = 15;
                break;
            case 50001:
                type = 5;
                break;
            case 70008:
                type = 14;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Map from actionType to priority, built on the first getPriority call that reaches it and
     * reused by later calls on this instance.
     */
    private SparseArray<Integer> typeMap = null;

    @Override
    public int getPriority() {
        if (adEntity == null) {
            return 2;
        }

        // For a retryable style whose app show type is 105, the info's description serves as the
        // click URL and is copied into downloadUrl. A URL ending in .apk gives 1, and anything
        // else, empty included, gives 3. Without info, the map below decides.
        if (ErrorCodeChecker.isRetryableError(getStyle())
                && getClicks() == 105) {
            AdInfoProvider info = getInfo();
            if (info != null) {
                String clickUrl = info.getDescription();
                adEntity.downloadUrl = info.getDescription();
                if (TextUtils.isEmpty(clickUrl) || !clickUrl.endsWith(".apk")) {
                    return 3;
                }

                return 1;
            }
        }

        if (typeMap == null) {
            typeMap = new SparseArray<Integer>();

            typeMap.put(64, 2);
            typeMap.put(8, 1);
            typeMap.put(256, 3);
            typeMap.put(512, 4);
            typeMap.put(1024, 5);
        }

        // For example, actionType 64 gives 2 and 512 gives 4. Action types not in the map fall
        // back to 5.
        Integer integer = typeMap.get(adEntity.actionType);
        return (integer == null) ? 5 : integer.intValue();
    }

    @Override
    protected boolean shouldShowTip() {
        return !ErrorCodeChecker.isRetryableError(getStyle());
    }

    @Override
    protected boolean shouldCache() {
        if (adEntity.isNoCache()) {
            return false;
        }

        return !ErrorCodeChecker.isRetryableError(getStyle());
    }

    @Override
    public boolean isExpired() {
        // The configured minutes are clamped, so a value above 120 or below 0 becomes 60.
        int pesistTime = ConfigProxy.getInt(60);
        if (pesistTime > 120 || pesistTime < 0) {
            pesistTime = 60;
        }

        // The comparison is strictly greater, so the exact limit does not expire yet. For example,
        // 60 minutes gives 3,600,000 ms. Inside the window the ad still expires when the entity is
        // neither available nor a landing page.
        if (System.currentTimeMillis() - loadTime > (pesistTime * 60 * 1000)) {
            // 过期返回true
            return true;
        }

        return !adEntity.isAvailable() && !adEntity.isLandingPage();
    }

    @Override
    public boolean isVideoAd() {
        return adEntity.videoType == 1;
    }

    @Override
    public int getStyle() {
        return adEntity == null ? 0 : adEntity.style;
    }

    @Override
    public String getPlacementId() {
        if (adEntity != null) {
            return adEntity.getPlacementId();
        }
        return super.getPlacementId();
    }

    @Override
    public int getAdSubType() {
        if (adEntity != null) {
            return adEntity.getLoadStrategy();
        }
        return super.getAdSubType();
    }

    @Override
    public boolean shouldRefresh() {
        if (adEntity != null) {
            return adEntity.getLoadStrategy() == 5;
        }
        return super.shouldRefresh();
    }

    @Override
    public void onAdClick(Object o) {
        // For style 70008 the data object must be a String report tag. Any other type throws
        // ClassCastException before super.onAdClick runs.
        if (getStyle() == 70008) {
            reportTag = (String) o;
        }

        super.onAdClick(o);
    }

    @Override
    public String getToken() {
        // For style 70008, a non-empty report tag from onAdClick takes precedence over the entity
        // token.
        if (getStyle() == 70008) {
            if (!TextUtils.isEmpty(reportTag)) {
                return reportTag;
            }
        }

        if (adEntity != null) {
            return adEntity.getToken();
        }

        return super.getToken();
    }

    @Override
    public int getImpressions() {
        final int style = getStyle();
        if (ErrorCodeChecker.isRetryableError(style)) {
            return 4;
        } else if (style == 70012 || style == 50023) {
            return 5;
        }

        String icon = getIconUrl();
        if (TextUtils.isEmpty(icon)) {
            return 1;
        } else if (icon.endsWith("gif")) {
            return 3;
        }
        return 1;
    }

    @Override
    public int getClicks() {
        if (adEntity == null) {
            return -1;
        }

        return adEntity.getAppShowType();
    }

    @Override
    public DownloadProgress getDownloadProgress() {
        if (adEntity == null) {
            return null;
        }
        return this.adEntity.downloadProgress;
    }

    @Override
    protected String getReportSourceId() {
        if (adEntity == null) {
            return "";
        }
        return adEntity.getPlacementId();
    }

    @Override
    public String getAdImageUrl() {
        if (adEntity == null) {
            return "";
        }
        return adEntity.adImageUrl;
    }

    @Override
    protected int getAdWidth() {
        if (adEntity == null) {
            return 0;
        }
        return adEntity.getAppShowType();
    }

    @Override
    protected int getAdHeight() {
        if (adEntity == null) {
            return 0;
        }
        return adEntity.getHeight();
    }

    @Override
    public String getAdTitle() {
        if (adEntity == null) {
            return null;
        }
        return adEntity.getAdTitle();
    }

    @Override
    protected String getExtraJson() {
        if (adEntity == null) {
            return null;
        }
        return adEntity.getExtraJson();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        int showCount = this.showCount;

        // Writing the count under cpt_show_count lets a later PicksNativeAd built on this entity
        // restore it in its constructor.
        adEntity.putExtInt("cpt_show_count", showCount);

        // Each bind releases the previous helper and creates a new one in the field.
        if (this.checkHelper != null) {
            this.checkHelper.release();
        }
        this.checkHelper = new PicksViewCheckHelper(context2, adView, this);
        PicksViewCheckHelper checkHelper = this.checkHelper;
        SdkLog.log("PicksViewCheckHelper", "start check view");
        // The immediate view check runs only when the helper's isYahooAd is false. The scheduler
        // below runs in either case.
        if (!checkHelper.isYahooAd) {
            SdkLog.log("PicksViewCheckHelper", "is no yahoo ad, check view");
            checkHelper.checkView();
        }
        // The scheduled checks start at once and are cancelled right away if the screen is locked
        // and checkOnLockScreen is false. The receiver registered next gets later SCREEN_ON,
        // SCREEN_OFF and USER_PRESENT broadcasts.
        if (checkHelper.scheduler != null) {
            checkHelper.scheduler.start();
            if (!checkHelper.checkOnLockScreen && !LockScreenChecker.isScreenUnlocked(checkHelper.context)) {
                SdkLog.log("PicksViewCheckHelper", "lock screen,cancel schedule check view");
                checkHelper.scheduler.cancel();
            }
            checkHelper.screenReceiver = checkHelper.new MyScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");
            try {
                checkHelper.context.registerReceiver(checkHelper.screenReceiver, filter);
            } catch (Exception e) {
                // a failed registration leaves the check running without screen events
            }
        }
    }

    @Override
    public void unShow() {
        // The helper from bindView is released before the base unShow. Calling unShow without a
        // prior bindView skips the release.
        if (checkHelper != null) {
            checkHelper.release();
        }

        super.unShow();
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    protected String getAdLink() {
        return "";
    }

    @Override
    protected void fillClickHandler() {
        super.fillClickHandler();

        clickHandler.setLandingUrl(adEntity.getLandingUrl());
        clickHandler.setClickUrl(adEntity.getClickUrl());
        clickHandler.setClickUrl(adEntity.getClickUrl());
        clickHandler.setClickUrl(adEntity.getMarketUrl());
        clickHandler.setDeepLink(adEntity.deepLink);
        clickHandler.setClickExtra(adEntity.getClickExtra());
        clickHandler.setActionType(adEntity.actionType);
    }

    @Override
    public boolean isAppInstalled() {
        return true;
    }

    @Override
    public void fillReportData() {
        // The ad index is set to 2 before any report is made.
        setAdIndex(2);

        // This reads as isDeepLink() || (!reported && no skip flag). A deep-link ad posts a
        // background show report on every call. Other ads post one only while reported is false
        // and the entity does not skip show reports.
        if (isDeepLink() || !reported
                && (adEntity == null || !adEntity.isSkipShowReport())) {
            final AdDetails entity = adEntity;
            if (entity != null) {
                // The log line and the AdShowReporter call run on the background thread with the
                // entity captured at posting time.
                BackgroundThread.postTask(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.e(
                                "CMCMPicksNativeAd",
                                "posid:" + PicksNativeAd.this.getPosId() + " " + "title:"
                                        + PicksNativeAd.this.getId() + " " + "is showed ");
                        AdShowReporter.getInstance().reportShow(PicksNativeAd.this.getDescription(), entity);
                    }
                });
            }
        }

        // reportShow runs on every call, whatever the branch above decided.
        reportShow();
    }

    @Override
    public void beforeReport() {
        final AdInfo vastInfo = (AdInfo) getInfo();
        if (vastInfo == null) {
            return;
        }
        VastEvent event = vastInfo.isCompanion ? VastEvent.COMPANION_CLICK_TRACKING
                : VastEvent.CLICK_TRACKING;
        vastInfo.tracker.trackEvent(event, AdSdkCore.getInstance().appContext, 0, 0);
    }

    @Override
    protected boolean isWormhole() {
        final AdDetails entity = adEntity;
        if (!TextUtils.isEmpty(entity.wormhole)) {
            return "1".equals(entity.wormhole);
        }
        entity.wormhole = entity.getExtString("wormhole");
        return "1".equals(entity.wormhole);
    }

    @Override
    public boolean isDeepLink() {
        if (adEntity != null) {
            return adEntity.getLoadStrategy() == 1;
        }
        return super.isDeepLink();
    }

    @Override
    public boolean isSkipClick() {
        if (adEntity != null) {
            return adEntity.getLoadStrategy() == 3;
        }
        return super.isSkipClick();
    }

    @Override
    public boolean isPreload() {
        if (adEntity != null) {
            return adEntity.getLoadStrategy() == 6;
        }
        return super.isPreload();
    }

    @Override
    public boolean isLandingPage() {
        if (adEntity != null) {
            return adEntity.isLandingPage();
        }
        return super.isLandingPage();
    }

    @Override
    public String getLandingUrl() {
        if (adEntity == null) {
            return "";
        }

        return adEntity.getLandingUrl();
    }

    @Override
    public int getRetryCount() {
        return adEntity.retryCount;
    }

    @Override
    public String getCreativeId() {
        if (adEntity != null) {
            return adEntity.creativeId;
        }
        return super.getCreativeId();
    }

    @Override
    protected int getLoadPriority() {
        if (adEntity.isPreloadEnabled() && adEntity.isPreloadAllowed()) {
            if (!TextUtils.isEmpty(adEntity.deepLink)) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public AdInfoProvider getInfo() {
        if (adEntity == null) {
            return null;
        }
        return adEntity.adInfo;
    }

    @Override
    public boolean hasReported(boolean click) {
        if (isDeepLink()) {
            if (isInstalled()) {
                // DeepLink 广告展示过期
                AdMainLogic.logEvent("AdMainLogic", adPosId, "adReportShow", "fail", "cptAdExpired");

                return true;
            }
            return false;
        } else if (click) {
            return clickReported;
        }
        return reported;
    }

    @Override
    public Object getExtra(final String key) {
        if ("ad_status".equals(key)) {
            return adEntity != null ? adEntity.getAdStatus() : null;
        }
        else if ("gift_box_animation_res".equals(key) && adEntity != null) {
            final String res = adEntity.getGiftBoxRes();
            if (!TextUtils.isEmpty(res)) {
                return invoke(1, res);
            }
            return null;
        }
        else if ("is_lbs_type".equals(key)) {
            return adEntity != null ? adEntity.isLbs() : null;
        }
        return super.getExtra(key);
    }

    @Override
    public String getCachedContent(boolean useOriginContent) {
        // A non-empty cached value is returned as it is, so the first value computed wins for
        // later calls whatever useOriginContent says.
        if (!TextUtils.isEmpty(cachedContent)) {
            return cachedContent;
        }

        if ((adEntity == null)) {
            return cachedContent;
        }

        // The kind comes from getImpressions. Kind 1 caches the icon URL only when
        // useOriginContent is true and stays null otherwise, so a later call computes it again.
        // Kind 3 caches the gif icon URL.
        switch (getImpressions()) {
            case 1:
                cachedContent = useOriginContent ? getIconUrl() : null;
                break;

            case 3:
                cachedContent = getIconUrl();
                break;

            case 4:
                AdInfoProvider info = getInfo();
                if (info != null) {
                    // Kind 4 caches the info's video URL. Null info
                    // leaves nothing cached.
                    cachedContent = info.getVideoUrl(AdSdkCore.getInstance().getAppInfo().getContext());
                }
                break;

            // Kind 5 uses the entity's h5ResUrl, and first fills it from the h5_res_url extra when
            // it is empty.
            case 5:
                AdDetails entity = adEntity;
                String resUrl;
                if (!TextUtils.isEmpty(entity.h5ResUrl)) {
                    resUrl = entity.h5ResUrl;
                } else {
                    entity.h5ResUrl = entity.getExtString("h5_res_url");
                    resUrl = entity.h5ResUrl;
                }
                cachedContent = resUrl;
                break;

            default:
                cachedContent = null;
                break;
        }

        return cachedContent;
    }
}
