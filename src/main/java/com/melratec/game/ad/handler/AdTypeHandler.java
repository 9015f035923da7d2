package com.melratec.game.ad.handler;

import com.pelvito.sdk.ad.callback.AdLoadListener;
import com.pelvito.sdk.ad.callback.AdShowCallback;

/**
 * 广告分类处理器接口
 */
public interface AdTypeHandler {

    // 预加载广告
    void loadAd(String definedDotNum, AdLoadListener onAdLoadListener);

    // 播放广告
    void showAd(String definedDotNum, AdShowCallback adCallback);

    // Check is ready or not
    boolean hasAd(String gameScene);

    // 释放广告对象
    void destroy();
}
