package com.cmcm.ad.engine.ad.view;

/**
 * 广告资源准备监听器
 */

public interface AdResPrepareListener {

    /**
     * 资源准备进度监听
     */
    public void onFailed(int errorCode);

    /**
     * 资源准备完成
     */
    void onPrepared();
}
