/*
 * Abstract base for a loaded ad that keeps its position id, show and click counters, report flags
 * and a string extras map, and gives default answers for most AdItem queries. Reporting fills one
 * reused report object from the subclass getters (fillReportData) and, for clicks, a click context
 * (fillClickHandler), then passes them to AdHandleLogicManager's handler. The report object's
 * count then records the stage: 1 after a show report, 2 after a click report, 0 after resetState.
 * bindView must have stored a view before click() will report anything, and invoke offers the same
 * data through numeric commands.
 */
package com.cmcm.ad.data.b.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.adhandlelogic.AdHandleLogicManager;
import com.cmcm.ad.adhandlelogic.state.AdRequestStateImpl;
import com.cmcm.ad.data.preload.AdMainLogic;
import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;
import com.cmcm.ad.engine.ad.state.AdContext;
import com.cmcm.ad.engine.ad.state.AdSettings;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.event.data.AdInfoData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AdBase implements AdItem {
    public String reportTag;
    protected int viewType;
    protected String adPosId = null;
    protected String adId = null;
    protected int adSourceType = 0;
    protected long lastClickTime = 0;
    /**
     * Holds only entries whose key and value are both non-empty; getVideoPath reads it as media
     * URL to local path, and invoke command 1 reads it by key.
     */
    private Map<String, String> extras = new HashMap();
    protected int showCount = 0;
    private boolean valid = true;
    protected View adView = null;
    /**
     * Created on the first fill and reused for every later show or click report.
     */
    protected AdSettings reportData = null;
    /**
     * Rebuilt by each click report and dropped by unShow.
     */
    protected AdContext clickHandler = null;
    protected String cachedContent = null;
    protected AdMainLogic.PreloadState extraConfig = null;
    protected long loadTime = 0;
    protected Context context = null;
    private boolean clicked = false;
    protected boolean reported = false;
    protected boolean clickReported = false;
    protected boolean finished = false;
    /**
     * 0 = nothing reported, 1 = show reported, 2 = marked failed; resetState returns it to 0.
     */
    protected int reportState = 0;
    /**
     * -1 means no override, so getAdType falls back to getDefaultType.
     */
    private int forcedType = -1;
    protected int priority = 0;
    protected int adIndex = 0;
    protected String extra;

    /**
     * These abstract getters supply the values that fillReportData copies into the report object
     * on every show and click report.
     */
    protected abstract String getAdImageUrl();

    protected abstract String getReportSourceId();

    protected abstract int getAdHeight();

    protected abstract String getAdLink();

    protected abstract int getDefaultType();

    /**
     * Also used as the level of the click context in fillClickHandler.
     */
    @Override // com.cmcm.ad.engine.ad.AdItem
    public abstract int getPriority();

    protected abstract int getAdWidth();

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final int getAdIndex() {
        return this.adIndex;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final void setAdType(int type) {
        this.forcedType = type;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final int getAdType() {
        // Passing -1 to setAdType clears an earlier override.
        return this.forcedType != -1 ? this.forcedType : getDefaultType();
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final String getPosId() {
        return this.adPosId;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final String getAdBody() {
        return null;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final int getSourceType() {
        return this.adSourceType;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void markClickTime() {
        // Wall-clock milliseconds; stays 0 until the first call.
        this.lastClickTime = System.currentTimeMillis();
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final long getClickTime() {
        return this.lastClickTime;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void putExtra(String key, String value) {
        // A null or empty key or value is dropped without notice, so blanks are never stored.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.extras.put(key, value);
        }
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public DownloadProgress getDownloadProgress() {
        return null;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final String getAdvertiser() {
        Map.Entry<String, String> next;
        if (this.extras.size() == 0) {
            return "";
        }
        // Returns the value of the first entry in HashMap iteration order, which is not insertion
        // order, so with several extras the pick depends on the keys' hashes; no extras gives an
        // empty string.
        Iterator<Map.Entry<String, String>> it = this.extras.entrySet().iterator();
        if (!it.hasNext() || (next = it.next()) == null) {
            return "";
        }
        return next.getValue();
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final boolean isValid() {
        return this.valid;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final int getShowCount() {
        return this.showCount;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void resetShowCount() {
        this.showCount = 0;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final String getDescription() {
        return this.adId;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void resetState() {
        // Clears both report flags, so reportShow will send again, and sets the report object's
        // count back to 0 when it exists.
        this.reported = false;
        this.clickReported = false;
        this.reportState = 0;
        if (this.reportData != null) {
            this.reportData.setCount(0);
        }
    }

    private void fillReportData() {
        if (this.reportData == null) {
            this.reportData = new AdInfoData();
        }
        // The same object serves show and click, so it is reset and refilled from the current
        // getters each time rather than relied on from an earlier fill.
        this.reportData.reset();
        this.reportData.setKey(this.adPosId);
        this.reportData.setName(getAdImageUrl());
        this.reportData.setUrl(getReportSourceId());
        // The values go into the report object's generic slots: width into timeout, height into
        // max retry, link into token, title into extra and getExtraJson into tag.
        this.reportData.setTimeout(getAdWidth());
        this.reportData.setMaxRetry(getAdHeight());
        this.reportData.setToken(getAdLink());
        this.reportData.setExtra(getAdTitle());
        this.reportData.setTag(getExtraJson());
        if (this.extraConfig != null) {
            // Without a preload state this slot is not set here; with one, it takes the config
            // value that AdPositionRegistry stores as retryCount.
            this.reportData.setPriority(this.extraConfig.retryCount);
        }
        this.reportData.setEnabled(shouldShowTip());
        this.reportData.setDebug(shouldCache());
        // Load priority travels under the key "lp" as an Integer.
        this.reportData.putValue("lp", Integer.valueOf(getLoadPriority()));
        this.reportData.setTitle(this.extra);
    }

    protected void fillClickHandler() {
        if (this.clickHandler == null) {
            this.clickHandler = new AdRequestStateImpl();
        }
        this.clickHandler.reset();
        this.clickHandler.setLevel(getPriority());
        this.clickHandler.setName("");
        this.clickHandler.attachAd(this);
        // Needs either context or a bound view: click() checks the view first, but a direct
        // reportClick call with both null fails here.
        this.clickHandler.attachContext(this.context == null ? this.adView.getContext() : this.context);
        this.clickHandler.setEnabled(true);
        this.clickHandler.setCallback(null);
        // The wormhole flag and root view ride along as named values for the handler.
        this.clickHandler.putValue("key_wormhole", Boolean.valueOf(isWormhole()));
        this.clickHandler.putValue("key_rootview", this.adView);
        if (this.extraConfig != null) {
            // Mirrors the position config's isShowClickDownloadTip value, kept as
            // preloadState.isRunning.
            this.clickHandler.setDebug(this.extraConfig.isRunning);
        }
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public void bindView(View view) {
        // The start is logged even for a null view; only a non-null view replaces adView and
        // counts as a show, so each such call adds one to showCount.
        AdMainLogic.logEvent("AdMainLogic", this.adPosId, "onAdShow", "start", null);
        if (view != null) {
            this.adView = view;
            this.showCount++;
        }
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public void unShow() {
        AdMainLogic.logEvent("AdMainLogic", this.adPosId, "onAdUnShow", "start", null);
        if (this.clickHandler != null) {
            // Resetting and then dropping the context means the next click report builds a fresh
            // one.
            this.clickHandler.reset();
        }
        this.clickHandler = null;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final void click() {
        AdMainLogic.logEvent("AdMainLogic", this.adPosId, "AdBase onAdClick", "start", null);
        // Without a bound view nothing is reported; the attempt is only logged.
        if (this.adView == null) {
            AdMainLogic.logEvent("AdMainLogic", this.adPosId, "AdBase onAdClick", "mAdView is null", null);
            return;
        }
        AdMainLogic.logEvent("AdMainLogic", this.adPosId, "AdBase onAdClick", "mAdView = ", this.adView + "");
        reportClick();
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public void onAdClick(Object data) {
        AdMainLogic.logEvent("AdMainLogic", this.adPosId, "onAdClick", "AdBase mAdView = ", this.adView + "");
        click();
    }

    /**
     * Order matters: both objects are filled before the beforeReport hook so a subclass can adjust
     * them, and only then handed to the handler. Unlike reportShow this has no once-only guard and
     * does not set clickReported; that flag is set through markClickReported.
     */
    public final void reportClick() {
        fillReportData();
        fillClickHandler();
        beforeReport();
        AdHandleLogicManager.getInstance().handler.onResult(this.reportData, this.clickHandler);
        this.reportData.setCount(2);
    }

    protected final void reportShow() {
        AdMainLogic.logEvent("AdMainLogic", this.adPosId, "adReportShow", "start", null);
        // A show is reported at most once until resetState clears the flag.
        if (hasReported(false)) {
            AdMainLogic.logEvent("AdMainLogic", this.adPosId, "adReportShow", "fail", "HasReportShow");
            return;
        }
        fillReportData();
        AdHandleLogicManager.getInstance().handler.onComplete(this.reportData);
        AdMainLogic.logEvent("AdMainLogic", this.adPosId, "adReportShow", "success", null);
        // Flag, state 1 and count 1 are set only after the handler call returns.
        this.reported = true;
        this.reportState = 1;
        this.reportData.setCount(1);
    }

    /**
     * Hook run just before a click report is handed over; empty here.
     */
    public void beforeReport() {
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public boolean hasReported(boolean forClick) {
        // true asks about the click report flag, false about the show report flag.
        return forClick ? this.clickReported : this.reported;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void markClicked() {
        this.clicked = true;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final boolean isClicked() {
        return this.clicked;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void markClickReported() {
        this.clickReported = true;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void markReportFailed() {
        // Leaves the reported flags untouched, so reportShow still decides by the show flag alone.
        this.reportState = 2;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final int getReportState() {
        return this.reportState;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public String getCachedContent(boolean flag) {
        return this.cachedContent;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void setExtraConfig(AdMainLogic.PreloadState preloadState) {
        this.extraConfig = preloadState;
    }

    public final void markFinished() {
        this.finished = true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final int getAssignedPriority() {
        return this.priority;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public final int getViewType() {
        return this.viewType;
    }

    /**
     * shouldShowTip and shouldCache feed the enabled and debug slots of the report object;
     * subclasses may override them.
     */
    protected boolean shouldShowTip() {
        return true;
    }

    protected boolean shouldCache() {
        return true;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public boolean isVideoAd() {
        return false;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public int getAdSubType() {
        return 0;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public boolean shouldRefresh() {
        return false;
    }

    protected boolean isWormhole() {
        return false;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public boolean isDeepLink() {
        return false;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public boolean isSkipClick() {
        return false;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public boolean isPreload() {
        return false;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public boolean isLandingPage() {
        return false;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public int getRetryCount() {
        return 0;
    }

    protected int getLoadPriority() {
        return 0;
    }

    @Override // com.cmcm.ad.data.b.model.AdItem
    public boolean isAppInstalled() {
        return false;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public Object getExtra(String key) {
        return null;
    }

    protected String getExtraJson() {
        return null;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public List<String> getTags() {
        return null;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public int getStyle() {
        return 0;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public String getLandingUrl() {
        return null;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public AdInfoProvider getInfo() {
        return null;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public String getPlacementId() {
        return "";
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public String getToken() {
        return "";
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public String getCreativeId() {
        return "";
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final String getTrackingUrl() {
        return null;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final int getDuration() {
        return 0;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public final int getCost() {
        return 0;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public String getAdTitle() {
        return null;
    }

    /**
     * Subclasses implement the title under one of the two names: getId or getTitle.
     */
    @Override // com.cmcm.ad.engine.ad.AdItem
    public String getTitle() {
        // Overriding neither makes getTitle and getId call each other until the stack overflows.
        return getId();
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public String getId() {
        return getTitle();
    }

    /**
     * An expired item counts as installed (no longer usable) under the engine name.
     */
    @Override // com.cmcm.ad.engine.ad.AdItem
    public boolean isInstalled() {
        return isExpired();
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public int getClicks() {
        return 0;
    }

    @Override // com.cmcm.ad.engine.ad.AdItem
    public boolean isClickable() {
        return false;
    }

    public int getInteractionType() {
        return 0;
    }

    public boolean isSelfRendered() {
        return false;
    }

    /**
     * The preloader stores each media URL under its local file path; the path stored for the
     * video URL of the ad's VAST info is the cached video.
     */
    @Override // com.cmcm.ad.engine.ad.AdItem
    public String getVideoPath() {
        // The context falls back to the bound view's; the result is null when there is no info or
        // no video URL, and otherwise whatever extras holds for that URL, which is null if nothing
        // was stored.
        AdInfoProvider info = getInfo();
        String url = info == null ? null : info.getVideoUrl(this.context != null ? this.context : (this.adView != null ? this.adView.getContext() : null));
        return TextUtils.isEmpty(url) ? null : this.extras.get(url);
    }

    // The first argument selects the command: 1 = extra lookup, 2 = reset, 3 = report data, 4 = info
    @Override // com.cmcm.ad.engine.ad.AdItem
    public final Object invoke(Object... args) {
        // Example: invoke(1, "k") returns the extra stored under "k"; invoke("1") returns null
        // because the command must be an Integer.
        if (args.length == 0) {
            return null;
        }
        Object command = args[0];
        if (command == null || !(command instanceof Integer)) {
            return null;
        }
        switch (((Integer) command).intValue()) {
            case 1:
                // Needs a String key in the second argument and at least one stored extra.
                if (this.extras == null || this.extras.size() == 0 || args.length < 2) {
                    return null;
                }
                Object key = args[1];
                if (key == null || !(key instanceof String)) {
                    return null;
                }
                return this.extras.get((String) key);
            case 2:
                // Resets report state only for items that ask to be refreshed.
                if (!shouldRefresh()) {
                    return null;
                }
                resetState();
                return null;
            case 3:
                // Fills only when no report object exists yet, so an existing one is returned as
                // last filled.
                if (this.reportData == null) {
                    fillReportData();
                }
                return this.reportData;
            case 4:
                return getInfo();
            default:
                return null;
        }
    }
}
