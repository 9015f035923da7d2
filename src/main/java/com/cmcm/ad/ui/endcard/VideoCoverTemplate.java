/*
 * Video template with a cover image. Before the normal video binding, it loads a cover bitmap on a
 * background thread from the ad item's icon URL, resolved through AdParamUtils, and posts it into
 * coverView on the main thread. The video URL is also resolved through AdParamUtils, starting from
 * the AdInfo video URL. setVideoView sizes the video view to full width, sets a height scaled from
 * the screen width, and adds a top margin from resources. The other overrides only delegate to
 * VideoTemplate.
 */
package com.cmcm.ad.ui.endcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.R;
import com.cmcm.ad.data.util.AdParamUtils;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.util.BackgroundThread;
import com.cmcm.ad.ui.util.BitmapUtils;
import com.cmcm.ad.ui.view.callback.AdViewListener;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;

/**
 * @Description:  视频流程模板（视频+遮罩层）
 */
public final class VideoCoverTemplate extends VideoTemplate {

    public ImageView coverView;

    /**
     * Set by the background loader; stays null when the icon URL is empty or the load fails.
     */
    Bitmap coverBitmap;

    @Override
    public final void bind(AdItem data, AdViewListener viewListener) {
        if (data != null) {
            final String url = AdParamUtils.getStringParam(data, data.getIconUrl());
            if (!TextUtils.isEmpty(url)) {
                // The cover load starts before super.bind and is not awaited, so ready can be
                // reported before the cover appears.
                BackgroundThread.postTask(new Runnable() {
                    @Override
                    public final void run() {
                        coverBitmap = BitmapUtils.loadBitmapFile(url);
                        // The image is shown only if coverView was assigned by the time loading
                        // finished; a view set later gets nothing from this task.
                        if (coverBitmap != null && coverView != null) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    coverView.setImageBitmap(coverBitmap);
                                }
                            });
                        }
                    }
                });
            }
        }
        // Runs even for null data, where the base reports code 10000.
        super.bind(data, viewListener);
    }

    @Override
    protected final String resolveUrl(AdItem data, String srcUrl) {
        // Unlike the base, which ignores srcUrl and returns the advertiser field, this passes the
        // AdInfo video URL through AdParamUtils.
        return AdParamUtils.getStringParam(data, srcUrl);
    }

    @Override
    public final void onBindData(AdItem data) {
        super.onBindData(data);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return super.onError(mp, what, extra);
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
    }

    @Override
    public final void setVideoView(FixedTextureVideoView videoView) {
        // The base stores the view first; the layout below is applied only when both the view and
        // the context are present.
        super.setVideoView(videoView);

        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        if (videoView == null || context == null) {
            return;
        }
        // 屏幕宽度
        int width = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                width = display.getWidth();
            }
        }
        // Keeps a 720:404 ratio to width with integer division: a 1080-wide screen gives 1080 *
        // 404 / 720 = 606.
        int height = width * 404 / 720;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.hs_ad_margin_top), 0, 0);
        videoView.setLayoutParams(params);
    }

    @Override
    public final void onProgress(int reset, int listaner) {
        super.onProgress(reset, listaner);
    }
}
