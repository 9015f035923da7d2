/*
 * Static-image template that follows the GIF template's flow but uses a bitmap. bind loads the
 * file at the ad item's path on a background thread, sizes the owning splash view, and reports
 * ready or code 10003. onBindData shows the bitmap in imageView at the computed height and starts
 * the countdown. It does nothing until the bitmap has loaded and imageView and container are set.
 * onDestroy recycles the bitmap. The bitmap field is written by the background task, so onBindData
 * takes effect only after that load has finished.
 */
package com.cmcm.ad.ui.endcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.core.config.prefs.PrefsUtil;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.util.BackgroundThread;
import com.cmcm.ad.ui.util.BitmapUtils;
import com.cmcm.ad.ui.util.DensityUtils;
import com.cmcm.ad.ui.util.DisplayUtils;
import com.cmcm.ad.ui.view.SplashAdView;
import com.cmcm.ad.ui.view.callback.AdViewListener;
import com.cmcm.ad.ui.view.widget.CircleProgressView;
import com.cmcm.ad.utils.DeviceInfo;

public final class ImageTemplate extends AdTemplate {

    private final int defaultRatio = 70;

    public ImageView imageView;

    public CircleProgressView progressView;

    /**
     * Written by the loader task in bind; stays null until a load succeeds, and also when it
     * fails.
     */
    Bitmap bitmap;

    @Override
    public final void bind(AdItem data, AdViewListener viewListener) {
        super.bind(data, viewListener);
        if (data == null) {
            notifyError(10000);
            return;
        }

        // 检查图片资源地址
        final String url = data.getAdvertiser();
        if (TextUtils.isEmpty(url)) {
            notifyError(10002);
            return;
        }

        // 加载图片
        BackgroundThread.postTask(new Runnable() {
            @Override
            public final void run() {
                bitmap = BitmapUtils.loadBitmapFile(url);
                if (bitmap == null) {
                    notifyError(10003);
                } else {
                    // Only a SplashAdView owner gets the image height, banner height and
                    // resolution string.
                    if (container != null && container instanceof SplashAdView) {
                        SplashAdView ownerView = (SplashAdView) container;
                        int imgHeight = calcImageHeight(bitmap);
                        ownerView.setAdImgHeight(imgHeight);
                        ownerView.setAdBannerHeight(calcBannerHeight(bitmap));
                        ownerView.setBitmapResolution(DisplayUtils.formatResolution(bitmap.getWidth(),
                                bitmap.getHeight()));
                    }
                    notifyReady();
                }
            }
        });
    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onBindData(AdItem data) {
        // Unlike the GIF template, container must be set too, so setAdWidget has to come before
        // onBindData.
        if (bitmap == null || imageView == null || container == null) {
            return;
        }

        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        if (context == null) {
            return;
        }

        // 显示图片
        Bitmap bmp = this.bitmap;
        if (this.imageView != null && bmp != null) {
            this.imageView.setImageBitmap(this.bitmap);
            this.imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    calcImageHeight(bmp)));
        }

        // 设置进度显示时间
        if (this.progressView != null) {
            int time = PrefsUtil.getSplashShowTimes();
            // A stored show time of zero or less falls back to 3 seconds before it is converted to
            // milliseconds.
            if (time <= 0) {
                time = 3;
            }
            this.progressView.startAnimation(time * 1000);
        }

    }

    @Override
    public final void onDestroy() {
        if (this.bitmap != null) {
            // Recycling frees the pixel memory, and a recycled bitmap can no longer be drawn.
            this.bitmap.recycle();
        }
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Fits the bitmap to screen width, then caps it to the screen height minus the reserved and
     * status-bar heights. Example: a 1080x1080 bitmap on a 1080x1920 screen with 300 reserved and
     * 60 status stays 1080, under the 1560 limit. Returns 0 without a context.
     */
    private static int calcImageHeight(Bitmap bitmap) {
        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        if (context == null) {
            return 0;
        }

        int adImgHeight = 0;
        Context appContext = AdSdkCore.getInstance().getAppInfo().getContext();
        if (appContext != null) {
            int adImgWidth = DensityUtils.getScreenWidth(appContext);
            int imgWidth = bitmap.getWidth();
            float ratio = (float) adImgWidth / (float) imgWidth;
            adImgHeight = Math.round(bitmap.getHeight() * ratio);
        }

        // 根据屏幕高度、预留高度和状态栏高度，计算出可显示高度，
        // 如果超出可显示高度，则根据可显示高度计算ratio并重新计算高度值
        int reservedHeight = DensityUtils.getReservedHeight(context);
        int theirHeight = DensityUtils.getScreenHeight(context)
                - (reservedHeight + DeviceInfo.getStatusBarHeight(context));
        if (adImgHeight > theirHeight) {
            float ratio = (float) theirHeight / (float) bitmap.getHeight();
            adImgHeight = Math.round(bitmap.getHeight() * ratio);
        }
        return adImgHeight;
    }

    /**
     * The banner fills the rest of the screen: with the numbers above, 1920 - (60 + 1080) = 780.
     * Gives 0 when the context or bitmap is null.
     */
    private int calcBannerHeight(Bitmap bitmap) {
        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        if (context == null || bitmap == null) {
            return 0;
        }
        int totalHeight = DensityUtils.getScreenHeight(context)
                - (DeviceInfo.getStatusBarHeight(context) + calcImageHeight(bitmap));
        return totalHeight;
    }
}
