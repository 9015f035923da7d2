/*
 * Animated-image template. bind decodes the GIF at the ad item's path into a looping drawable,
 * sizes the owning splash view from it, and reports ready or code 10000, 10002 or 10003.
 * onBindData puts that drawable into gifView at the computed height and starts the countdown on
 * progressView. onDestroy stops gifView's animation thread and queues its cleanup. onBindData
 * returns early while no drawable exists, so bind has to succeed first. The height is the screen
 * width scaled to the GIF's aspect ratio, capped to the space left after the reserved height and
 * the status bar.
 */
package com.cmcm.ad.ui.endcard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.core.config.prefs.PrefsUtil;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.ui.util.DensityUtils;
import com.cmcm.ad.ui.util.DisplayUtils;
import com.cmcm.ad.ui.view.SplashAdView;
import com.cmcm.ad.ui.view.callback.AdViewListener;
import com.cmcm.ad.ui.view.widget.CircleProgressView;
import com.cmcm.ad.ui.view.widget.GifImageView;
import com.cmcm.ad.utils.DeviceInfo;

import pl.droidsonroids.gif.GifDrawable;

/**
 * @Description: 动图模板
 */
public final class GifTemplate extends AdTemplate {

    public GifImageView gifView;

    public CircleProgressView progressView;

    private final int defaultRatio = 70;

    private GifDrawable gifDrawable;

    @Override
    public final void bind(AdItem data, AdViewListener viewListener) {
        super.bind(data, viewListener);
        if (data == null) {
            // Null data ends binding with code 10000; the listener was stored first, so the error
            // is still delivered.
            notifyError(10000);
            return;
        }
        // 检查图片资源地址
        final String url = data.getAdvertiser();
        if (TextUtils.isEmpty(url)) {
            notifyError(10002);
            return;
        }
        // Any failure while decoding or measuring, including an unreadable file, is reported as
        // 10003.
        try {
            this.gifDrawable = new GifDrawable(url);
            this.gifDrawable.setLoopCount(65535);
            this.gifDrawable.start();
            GifDrawable gifDrawable = this.gifDrawable;
            // Only a SplashAdView owner receives the image height, banner height and resolution;
            // with any other container the GIF is still reported ready.
            if (this.container != null && this.container instanceof SplashAdView) {
                final SplashAdView ownerView = (SplashAdView) this.container;
                int imgHeight = calcGifHeight(gifDrawable);
                ownerView.setAdImgHeight(imgHeight);
                Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                int bannerHeight = calcGifBannerHeight(context, gifDrawable);
                ownerView.setAdBannerHeight(bannerHeight);
                ownerView.setBitmapResolution(DisplayUtils.formatResolution(gifDrawable.getIntrinsicWidth(),
                        gifDrawable.getIntrinsicHeight()));
            }
            notifyReady();
        } catch (Throwable e) {
            e.printStackTrace();
            notifyError(10003);
        }
    }

    @Override
    public final void onBindData(AdItem data) {
        if (this.gifDrawable == null || this.gifView == null) {
            return;
        }
        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        if (context == null) {
            return;
        }
        // 显示图片
        GifImageView imageView = this.gifView;
        GifDrawable gifDrawable = this.gifDrawable;
        if (imageView != null && gifDrawable != null) {
            this.gifView.setImageDrawable(this.gifDrawable);
            // Width fills the parent; the height comes from calcGifHeight, which gives 0 when
            // there is no context.
            this.gifView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    calcGifHeight(this.gifDrawable)));
            this.gifDrawable.start();
        }
        // 设置进度显示时间
        if (progressView != null) {
            int time = PrefsUtil.getSplashShowTimes();
            // A stored show time of zero or less falls back to 3; the value is taken as seconds,
            // so 5 becomes a 5000 ms animation.
            if (time <= 0) {
                time = 3;
            }
            progressView.startAnimation(time * 1000);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.gifView != null) {
            // 停止动画并清除画面
            GifImageView imageView = this.gifView;
            // Clearing animating and setting shouldClear before interrupting the thread lets the
            // animation loop exit; the cleanup then runs on the view's own handler.
            imageView.animating = false;
            imageView.shouldClear = true;
            imageView.animating = false;
            if (imageView.animationThread != null) {
                imageView.animationThread.interrupt();
                imageView.animationThread = null;
            }
            imageView.handler.post(imageView.cleanupRunnable);
        }
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Fits the GIF to screen width, then caps it to the screen height minus the reserved and
     * status-bar heights; a capped result equals that limit. Example: screen 1080x1920, reserved
     * 300, status 60 leaves 1560; a 720x1280 GIF fitted to width is 1920, so 1280 * (1560/1280)
     * gives 1560. Returns 0 without a context.
     */
    private static int calcGifHeight(GifDrawable drawable) {
        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        if (context == null) {
            return 0;
        }
        int imageHeight = calcGifImageHeight(drawable);
        // 超出可显示高度时按可显示高度重新计算
        int reservedHeight = DensityUtils.getReservedHeight(context);
        int theirHeight = DensityUtils.getScreenHeight(context)
                - (reservedHeight + DeviceInfo.getStatusBarHeight(context));
        if (imageHeight > theirHeight) {
            float ratio = (float) theirHeight / drawable.getIntrinsicHeight();
            imageHeight = Math.round(drawable.getIntrinsicHeight() * ratio);
        }
        return imageHeight;
    }

    /**
     * Scales the intrinsic height by screen width over intrinsic width; a 360x640 GIF on a
     * 1080-wide screen gives ratio 3 and height 1920. Returns 0 without a context.
     */
    private static int calcGifImageHeight(GifDrawable drawable) {
        int adImgWidth = 0;
        int adImgHeight = 0;

        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        if (context != null) {
            adImgWidth = DensityUtils.getScreenWidth(context);
            int imgWidth = drawable.getIntrinsicWidth();
            int imgHeight = drawable.getIntrinsicHeight();
            float ratio = (float) adImgWidth / (float) imgWidth;
            adImgHeight = imgHeight;
            adImgHeight = Math.round(adImgHeight * ratio);
        }
        return adImgHeight;
    }

    /**
     * The banner takes what the screen has left below the status bar and the image: with the
     * numbers above, 1920 - (60 + 1560) = 300. Gives 0 for a null context or drawable.
     */
    private static int calcGifBannerHeight(Context context, GifDrawable drawable) {
        return context == null
                || drawable == null
                ? 0
                : DensityUtils.getScreenHeight(context)
                - (DeviceInfo.getStatusBarHeight(context) + calcGifHeight(drawable));
    }

    @Override
    public final void setAdWidget(AdRenderer widget) {
        super.setAdWidget(widget);
    }
}
