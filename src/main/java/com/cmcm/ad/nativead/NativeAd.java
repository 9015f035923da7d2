package com.cmcm.ad.nativead;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * 原生广告数据接口
 */
public interface NativeAd {

    /** 获取广告标题 */
    String getTitle();

    /** 获取图片链接 */
    String getImageUrl();

    /** 获取icon url */
    String getIconUrl();

    /** 获取描述信息 */
    String getDescription();

    /** 获取调用行为 */
    String getCallToAction();

    /** 获取广告主 */
    String getAdvertiser();

    /** 获取广告主标志url */
    String getAdChoicesUrl();

    /** 获取图像宽度*/
    int getImageWidth();

    /** 获取图像高度*/
    int getImageHeight();

    /** 注册广告点击 view 及回调 */
    void registerView(View view, NativeAdListener listener);

    /** 绑定 openadsdk 广告数据 */
    void bindTTNativeAd(TTAppDownloadListener data);
}
