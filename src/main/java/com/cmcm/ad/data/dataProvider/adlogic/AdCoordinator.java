/*
 * Builds the ad loaders for one scene and registers each one with a NativeAdLoader, which is kept
 * in the public providers field. Which loaders exist depends on flags in the SDK defaults. The CM
 * pair is registered under "cm" and "cm_h", and GDT under "gdtv". "bd" also needs a non-empty app
 * key. "tt" needs a non-empty placement key and a loader type of 1 for the scene. ProviderCallback
 * turns a loader's success or error into calls on listener, tagged with a source byte.
 */
package com.cmcm.ad.data.dataProvider.adlogic;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.baidu.NativeAdLoader;
import com.cmcm.ad.data.dataProvider.adlogic.device.AdLoaderTypeResolver;
import com.cmcm.ad.data.dataProviderCoordinator.callback.AdProvider;
import com.cmcm.ad.engine.ad.config.AdSettingsSource;

public final class AdCoordinator {

    // 提供者回调
    public NativeAdLoader       providers;
    // 广告请求配置
    private String              scene;

    private CmLoader            cmHLoader;
    private PicksAdLoader       cmLoader;
    private TtLoader            ttLoader;    // 头条
    private BaiduAdProvider     baiduLoader; // 百度
    private GdtLoader           gdtLoader;   // 广点通
    // 上下文
    private Context             context;

    private int                 timeout   = 0;
    private int                 requestCount = 0;
    private int                 mode      = 0;

    public interface AdCallback {
        /**
         * 提供者广告加载成功.
         *
         * @param source
         *            AdSource 来源.
         */
        void onLoaded(byte source);

        /**
         * 提供者加载失败.
         *
         * @param source
         *            AdSource 来源.
         * @param errorCode
         *            错误代码.
         */
        void onLoadFailed(byte source, int errorCode);
    }

    public AdCallback   listener;

    /**
     * A null context falls back to the SDK's application context, and the resolved context is the
     * one handed to the loaders below.
     */
    public AdCoordinator(String scene, Context context, int adn,int timeout,int requestCount,int mode) {
        this.context = context;
        if (context == null) {
            // 获取当前ApplicationContext
            this.context = AdSdkCore.getInstance().getAppInfo().getContext();
        }
        this.scene = scene;
        this.timeout = timeout;
        this.mode = mode;
        this.requestCount = requestCount;
        final AdSettingsSource config = AdSdkCore.getInstance().getSettingsSource();
        this.providers = new NativeAdLoader(this.context, scene);

        // CM
        if (config.getDefaults().cmEnabled) {
            this.cmLoader = new PicksAdLoader(scene,this.context,adn,this.timeout,this.mode, this.requestCount);
            this.providers.addCallback("cm", this.cmLoader);

            // The constructor's mode argument becomes CmLoader's cache threshold, so that loader
            // skips its request while more than mode unexpired ads are cached.
            this.cmHLoader = new CmLoader(scene,this.context,this.mode);
            this.providers.addCallback("cm_h", this.cmHLoader);
        }
        // 广点通
        if (config.getDefaults().gdtEnabled) {
            // GdtLoader receives requestCount and mode as its second and third arguments and is
            // given no context.
            this.gdtLoader = new GdtLoader(this.scene, this.requestCount,this.mode);
            this.providers.addCallback("gdtv", this.gdtLoader);
        }

        // 百度联盟
        if (!TextUtils.isEmpty(config.getAppKey()) && config.getDefaults().baiduEnabled) {
            this.baiduLoader = new BaiduAdProvider(scene, this.requestCount,this.mode);
            this.providers.addCallback("bd", this.baiduLoader);
        }

        // 头条
        if (!TextUtils.isEmpty(config.getPlacementKey()) && config.getDefaults().ttEnabled) {
            // When the loader type is not 1, ttLoader stays null and no "tt" key is registered,
            // even with the flag and key present.
            if (AdLoaderTypeResolver.getAdLoaderType(scene) == 1) {
                this.ttLoader = new TtLoader(scene, this.context);
            }
            if (AdLoaderTypeResolver.getAdLoaderType(scene) == 1) {
                this.providers.addCallback("tt", this.ttLoader);
            }
        }
    }

    /**
     * The listener is read on every event, so a listener assigned after construction still gets
     * results, and events that arrive while it is null are dropped.
     */
    public static final class ProviderCallback implements AdProvider.Callback2 {
        final AdCoordinator coordinator;
        final byte             type;

        public ProviderCallback(AdCoordinator coordinator, byte type) {
            this.coordinator = coordinator;
            this.type = type;
        }

        @Override
        public final void onLoaded() {
            if (this.coordinator.listener != null) {
                this.coordinator.listener.onLoaded(this.type);
            }

        }

        @Override
        public final void onError(int errorCode) {
            if (this.coordinator.listener != null) {
                this.coordinator.listener.onLoadFailed(this.type, errorCode);
            }

        }

    }
}
