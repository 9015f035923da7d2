/*
 * Adapts a TTNativeAd to the NativeAd interface that DelegatingNativeAd forwards to, mapping the
 * TT title, description, image and icon URLs, image mode and interaction type to strings and
 * integer codes. registerView gives the TT SDK the view as both the click view and the creative
 * view. It turns the TT click callbacks into NativeAdListener calls that each carry a newly
 * wrapped ad. bindTTNativeAd installs a download listener directly on the TT ad.
 */
package com.cmcm.ad.data.dataProvider.adlogic.model;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.ad.nativead.NativeAd;
import com.cmcm.ad.nativead.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a TTNativeAd instance to NativeAd. Every getter tolerates a null ttAd and returns "" or -1314.
 */
public final class TtNativeAdAdapter implements NativeAd {
    /**
     * registerView and bindTTNativeAd call this without a null check, so they need it set.
     */
    private TTNativeAd ttAd;

    public TtNativeAdAdapter(TTNativeAd adBean) {
        ttAd = adBean;
    }

    @Override
    public String getTitle() {
        // A null or empty TT title becomes "".
        return ttAd == null ? "" :
                TextUtils.isEmpty(ttAd.getTitle()) ? "" : ttAd.getTitle();
    }

    @Override
    public String getDescription() {
        String url = "";
        if (ttAd == null) {
            return url;
        }

        // Only the first entry of getImageList() is used, and only if it passes isValidImage.
        if (ttAd.getImageList().size() <= 0) {
            return url;
        }

        TTImage bean = ttAd.getImageList().get(0);
        if (!isValidImage(bean)) {
            return url;
        }

        return bean.getImageUrl();
    }

    @Override
    public String getIconUrl() {
        if (ttAd == null) {
            return "";
        }

        TTImage bean = ttAd.getIcon();
        return isValidImage(bean) ? bean.getImageUrl() : "";
    }

    @Override
    public String getCallToAction() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return ttAd == null ? "" :
                TextUtils.isEmpty(ttAd.getDescription()) ? "" : ttAd.getDescription();
    }

    @Override
    public String getAdChoicesUrl() {
        return "com.tt.ad";
    }

    @Override
    public String getAdvertiser() {
        return "";
    }

    // -1314 marks an unsupported type
    @Override
    public int getImageWidth() {
        if (ttAd == null) {
            return -1314;
        }

        int showType = -1314;
        // getImageMode() values 2 and 3 map to 2 and 0, the small and big card types. Value 16 maps to 25 and
        // still logs as unsupported. Any other value gives -1314.
        switch (ttAd.getImageMode()) {
            case 2:
                return 2;
            case 3:
                return 0;
            case 4:
                Log.e("TT_AD", "TTFeedAdBean [getDefaultAdShowType] not support IMAGE_MODE_GROUP_PIC");
                return -1314;
            case 16:
                showType = 25;
                break;
            default:
                break;
        }
        Log.e("TT_AD", "TTFeedAdBean [getDefaultAdShowType] not support UNKNOWN");
        return showType;
    }

    @Override
    public int getImageHeight() {
        if (ttAd == null) {
            return -1314;
        }

        // getInteractionType() values 3 and 4 map to 2 and 1. Every other value logs and gives -1314.
        switch (ttAd.getInteractionType()) {
            case 2:
                Log.e("TT_AD", "TTFeedAdBean [getAdBehaviorType] is INTERACTION_TYPE_OPEN_BROWSER, not support ");
                break;
            case 3:
                return 2;
            case 4:
                return 1;
            case 5:
                Log.e("TT_AD", "TTFeedAdBean [getAdBehaviorType] is INTERACTION_TYPE_PHONE, not support ");
                break;
            default:
                Log.e("TT_AD", "TTFeedAdBean [getAdBehaviorType] is UNKNOWN, not support ");
                break;
        }
        return -1314;
    }

    @Override
    public void registerView(View view, final NativeAdListener listener) {
        // A null view or a view that is not a ViewGroup is ignored, and nothing is registered.
        if (view == null || !(view instanceof ViewGroup)) {
            return;
        }

        List<View> clickViews = new ArrayList<View>(1);
        clickViews.add(view);

        List<View> creativeViews = new ArrayList<View>(1);
        creativeViews.add(view);

        // onAdClicked becomes onBindView and onAdCreativeClick becomes onAdEvent, each with a new
        // adapter around the ad the TT SDK passes back.
        ttAd.registerViewForInteraction((ViewGroup) view, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd adBean) {
                if (listener != null) {
                    // Each callback wraps the given ad in a new adapter. A null bean is passed on
                    // as null.
                    NativeAd nativeAd = adBean == null ? null : new TtNativeAdAdapter(adBean);
                    listener.onBindView(view, nativeAd);
                }
            }

            @Override
            public void onAdShow(TTNativeAd adBean) {
                if (listener != null) {
                    if (adBean != null) {
                        TtNativeAdAdapter nativeAd = new TtNativeAdAdapter(adBean);
                    }
                }
            }

            @Override
            public void onAdCreativeClick(TTNativeAd adBean) {
                if (listener != null) {
                    NativeAd nativeAd = adBean == null ? null : new TtNativeAdAdapter(adBean);
                    listener.onAdEvent(nativeAd);
                }
            }
        });
    }

    @Override
    public void bindTTNativeAd(TTAppDownloadListener ttadListener) {
        ttAd.setDownloadListener(ttadListener);
    }

    /**
     * Valid only when width and height are both positive and the URL is non-null and non-empty.
     */
    private static boolean isValidImage(TTImage bean) {
        if (bean == null) {
            return false;
        }

        if (bean.getWidth() <= 0 || bean.getHeight() <= 0) {
            return false;
        }

        if (bean.getImageUrl() == null || bean.getImageUrl().length() <= 0) {
            return false;
        }

        return true;
    }
}
