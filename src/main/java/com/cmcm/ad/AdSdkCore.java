/*
 * Holds the SDK's process-wide singleton, wired up once from host-supplied AdComponents and then
 * used as the factory for ads, renderers and shared stores. setComponents runs setupHostInfo
 * first, which sets the context, reporter, value provider, download stack, click handler, URL
 * rewriter and settings source. It then reads the host config and passes it to setupData, which
 * starts the ad data layer and preloading. The remaining methods delegate to AdDataManager, the
 * view factory or the reporter, and the getters return null until setComponents has run.
 */
package com.cmcm.ad;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.click.AdActionHandler;
import com.cmcm.ad.adhandlelogic.AdHandleLogicManager;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.config.AdConfigManager;
import com.cmcm.ad.data.AdDataManager;
import com.cmcm.ad.data.dataProvider.adlogic.adconfig.AdConfig;
import com.cmcm.ad.data.logic.AdPositionRegistry;
import com.cmcm.ad.data.core.config.provider.ConfigHolder;
import com.cmcm.ad.data.core.impl.AdInitializer;
import com.cmcm.ad.data.preload2.PreloadManager;
import com.cmcm.ad.downloader.AdDownloadHelper;
import com.cmcm.ad.downloader.DownloadSession;
import com.cmcm.ad.downloader.receiver.InstallBroadcastReceiver;
import com.cmcm.ad.engine.ad.AdFactory;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.config.AdComponents;
import com.cmcm.ad.engine.ad.config.AdSettingsSource;
import com.cmcm.ad.engine.ad.config.AppInfo;
import com.cmcm.ad.engine.ad.config.KeyValueWriter;
import com.cmcm.ad.engine.ad.config.PrefsStore;
import com.cmcm.ad.engine.ad.config.SharedPrefsStore;
import com.cmcm.ad.engine.ad.config.ValueProvider;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.url.UrlRewriter;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.engine.cache.AdCache;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import com.cmcm.ad.ui.factory.DefaultViewFactory;
import com.cmcm.ad.ui.factory.ViewFactory;
import com.cmcm.ad.utils.AdUtils;
import com.cmcm.ad.utils.DeviceInfo;
import com.cmcm.download.DownloadManager2;
import com.cmcm.download.framework.DownloadMonitor;
import com.cmcm.download.framework.DownloadQueue;
import com.cmcm.download.util.DLogger;

public class AdSdkCore implements AdFactory {

    private static volatile AdSdkCore instance;

    /**
     * Set only at the end of setComponents, so a call that throws partway leaves it false and a
     * later call starts over.
     */
    private boolean initialized;
    public Context appContext;
    public AppInfo hostInfo;

    private AdReporterManager adFetcher;

    public PrefsStore prefsStore;
    public ValueProvider valueProvider;
    private AdCache adCache;
    public AdDataManager dataManager = AdDataManager.getInstance();

    private AdSettingsSource configProvider;

    private ViewFactory adUiManager = DefaultViewFactory.getInstance();

    private AdHandleLogicManager adHandler;

    private AdSdkCore() {
    }

    public static AdSdkCore getInstance() {
        if (instance == null) {
            synchronized (AdSdkCore.class) {
                if (instance == null) {
                    instance = new AdSdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized and guarded so later calls do nothing. setupHostInfo must come first because it
     * assigns appContext, which readHostConfig and setupData use. initialized is still set when
     * setupData skipped its work for an empty host config, so the data layer is not retried
     * through this method.
     */
    @Override
    public final synchronized void setComponents(AdComponents adComponents) {
        if (initialized) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();

        //设置属性
        setupHostInfo(adComponents);

        AdConfig.init();

        String hostConfig = DeviceInfo.readHostConfig(appContext);
        setupData(appContext, hostConfig);

        Context context = appContext;
        // The package added/removed receiver is registered only when AdUtils.isEnabled() is true;
        // the package scheme is needed because these broadcasts carry package: data URIs, which a
        // filter without a scheme does not match.
        if (AdUtils.isEnabled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addDataScheme("package");
            context.registerReceiver(new InstallBroadcastReceiver(), intentFilter);
        }
        long costTime = System.currentTimeMillis() - currentTimeMillis;
        LogUtil.d("AdSDK", AdSdkCore.class.getSimpleName() + " [init] cost " + costTime);

        initialized = true;
    }

    /**
     * Throws RuntimeException when the package name is empty or the context is null; hostInfo is
     * assigned before either check, so a failed call leaves it set.
     */
    private synchronized void setupHostInfo(AdComponents adComponents) {
        AppInfo appInfo = adComponents.getAppInfo();
        this.hostInfo = appInfo;
        if (TextUtils.isEmpty(appInfo.getPackageName())) {
            throw new RuntimeException("AdSdk [init] hostInfo.getPackageName not empty");
        }
        this.appContext = appInfo.getContext();
        if (appContext == null) {
            throw new RuntimeException("AdSdk [init] hostInfo.getAppContext not null");
        }
        BitmapCacheManager.init(this.appContext);
        KeyValueWriter keyValueWriter = adComponents.getKeyValueWriter();
        AdReporterManager adReporterManager = AdReporterManager.getInstance();
        this.adFetcher = adReporterManager;
        adReporterManager.reporter = keyValueWriter;
        this.valueProvider = adComponents.getValueProvider();
        SharedPrefsStore sharedPrefsStore = new SharedPrefsStore();
        this.prefsStore = sharedPrefsStore;
        this.adCache = AdDownloadHelper.getInstance();
        AdDownloadHelper downloadHelper = AdDownloadHelper.getInstance();
        Context context = this.appContext;
        String packageName = this.hostInfo.getPackageName();
        if (context == null || TextUtils.isEmpty(packageName)) {
            throw new RuntimeException(
                    "CMSDownloadHelper [init] context is null or packageName is empty");
        }
        downloadHelper.context = context.getApplicationContext();
        downloadHelper.downloadManager = DownloadManager2.getInstance();
        // Download setup is skipped when DownloadManager2 returns no instance.
        // downloadHelper.initialized becomes true only when init succeeds, and only then is the
        // APK observer added and, if enabled, the helper's download queue made the monitor
        // callback.
        if (downloadHelper.downloadManager != null) {
            if (downloadHelper.downloadManager.init(downloadHelper.context, packageName)) {
                downloadHelper.initialized = true;
                DownloadSession downloadSession = DownloadSession.getInstance();
                DownloadManager2.getInstance().addListener(new DownloadSession.ApkDownloadObserver(downloadSession));
                if (AdUtils.isEnabled()) {
                    DownloadQueue downloadQueue = downloadHelper.downloadListener;
                    DownloadMonitor downloadMonitor = downloadHelper.downloadManager.listenerDepot;
                    if (downloadQueue != null) {
                        downloadMonitor.callback = downloadQueue;
                    }
                }
            } else {
                // The failure ("downloader initialization failed") is only logged; setup continues
                // with downloadHelper.initialized left false.
                DLogger.logError("CMSDownloadHelper", "下载器初始化失败!!!");
            }
        }
        AdHandleLogicManager handleLogicManager = AdHandleLogicManager.getInstance();
        this.adHandler = handleLogicManager;
        AdActionHandler handler = new AdActionHandler();
        // The click handler is attached only if the logic manager already has a handler; otherwise
        // the new AdActionHandler is dropped.
        if (handleLogicManager.handler != null) {
            handleLogicManager.handler.listener = handler;
        }
        UrlRewriter urlRewriter = adComponents.getUrlRewriter();
        AdConfigManager configManager = AdConfigManager.getInstance();
        configManager.provider = urlRewriter;
        this.configProvider = adComponents.getSettingsSource();
    }

    /**
     * Runs only when the data manager is not yet initialized, the context is non-null and the host
     * config is non-empty; otherwise it returns silently. The session registry is created before
     * the preload manager receives it in onSession, and initialized is set last, so a throw leaves
     * the data manager able to run this again.
     */
    private synchronized void setupData(Context context, String hostConfig) {
        if (!this.dataManager.initialized && context != null) {
            if (!TextUtils.isEmpty(hostConfig)) {
                this.dataManager.context = context;
                this.dataManager.sessionFactory = new AdPositionRegistry();
                AdInitializer.getInstance();
                AdInitializer.init(hostConfig);
                ConfigHolder.getInstance().getLong("", "preloadFirstTimeMin", 20L);
                ConfigHolder.getInstance().getLong("", "preloadScheduleTimeMin", 30L);
                this.dataManager.sessionListener = PreloadManager.getInstance();
                this.dataManager.sessionListener.onSession(this.dataManager.sessionFactory);
                this.dataManager.initialized = true;
            }
        }
    }

    @Override
    public final AdRenderer createRenderer(Context context, AdItem adItem, AdDisplayStatus adInfoHolder, View rootView) {
        return adUiManager.createView(context, adItem, adInfoHolder, rootView);
    }

    @Override
    public final AdItem createAd(String key, AdLoadCallback callback, boolean force) {
        LogUtil.i("AdSDK", key + ": AdSDK [fetchAd]");
        return dataManager.loadAd(key, callback, force, null);
    }

    /**
     * An empty key does nothing. When the key has no session, the listener, if any, receives the
     * lookup's error and no session is touched; otherwise the listener, which may be null, is
     * attached to the session.
     */
    @Override
    public final void registerSettings(String key, AdLoadListener adLoadListener) {
        LogUtil.i("AdSDK", key + ": AdSDK [startPreload]");
        AdDataManager manager = this.dataManager;
        if (!TextUtils.isEmpty(key)) {
            AdDataManager.SessionResult result = manager.findSession(key);
            if (result.session == null) {
                if (adLoadListener != null) {
                    adLoadListener.onFailure(result.error);
                    return;
                }
                return;
            }
            result.session.setListener(adLoadListener);
        }
    }

    /**
     * adFetcher is assigned in setupHostInfo, so events reported before setComponents are
     * discarded.
     */
    @Override
    public final void reportEvent(String code, int sourceType, int errCode, AdItem adItem) {
        if (adFetcher == null) {
            return;
        }
        // Events with errCode == 1 are dropped.
        if (errCode == 1) {
            return;
        }
        adFetcher.getAdReporter().recordShowFailure(code, sourceType, errCode, adItem);
    }

    /**
     * This and the following getters return null until setComponents has stored the values.
     */
    @Override
    public final AdCache getCacheManager() {
        return adCache;
    }

    @Override
    public final ValueProvider getValueProvider() {
        return valueProvider;
    }

    @Override
    public final PrefsStore getPrefsStore() {
        return prefsStore;
    }

    @Override
    public final AppInfo getAppInfo() {
        return hostInfo;
    }

    @Override
    public final AdSettingsSource getSettingsSource() {
        return configProvider;
    }

}
