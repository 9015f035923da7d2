/*
 * Drives one ad view: bind an item, then show, refresh, hide and destroy it, with getView giving
 * the view to attach and listeners for operations and resource preparation.
 */
package com.cmcm.ad.engine.ad.view;

import android.view.View;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * 广告Renderer
 */
public interface AdRenderer {

    /**
     * 绑定广告
     */
    void bind(AdItem adItem);

    /**
     * 显示广告
     */
    void show();

    /**
     * 刷新广告数据
     */
    void refresh();

    /**
     * 隐藏广告
     */
    void hide();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 获取展示View
     */
    View getView();

    /**
     * The listener receives onOperate with an operation code and the affected item.
     */
    void setAdOperatorListener(AdOperatorListener adOperatorListener);

    /**
     * 设置显示状态
     */
    void setDisplayStatus(AdDisplayStatus adDisplayStatus);

    /**
     * 设置资源准备监听
     */
    void setAdResPrepareListener(AdResPrepareListener adResPrepareListener);

}
