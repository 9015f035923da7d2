/*
 * Base video template that drives a FixedTextureVideoView using an AdInfo taken from the ad item.
 * bind resolves the video URL and reports ready. It then registers itself on the main looper as
 * the view's prepared, error, completion and play listener and sets the path. Playback then flows
 * through onPrepared, which starts muted, onProgress, onCompletion and onError, and sendEvent
 * reports each step to the AdInfo tracker. The second onProgress argument, stored in adData.width,
 * is the position onResume seeks back to. adData.skippable, set on completion, turns off pause and
 * resume handling.
 */
package com.cmcm.ad.ui.endcard;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.vast.AdInfo;
import com.cmcm.ad.data.vast.VastTracker;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.view.callback.AdViewListener;
import com.cmcm.ad.ui.view.widget.CircleProgressView;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;

/**
 * @Description: 系统播放器模板基类
 */
public class VideoTemplate extends AdTemplate implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        FixedTextureVideoView.VideoPlayListener {

    public ImageView muteButton;

    public CircleProgressView progressView;

    /**
     * Set through setVideoView and read inside the runnable posted by bind, so whatever view is
     * set when that runnable runs is used.
     */
    FixedTextureVideoView videoView;

    public RelativeLayout overlayLayout;

    /**
     * Filled by resolveUrl, which in this class returns the advertiser field rather than the
     * AdInfo URL.
     */
    String videoUrl;

    AdInfo adData;

    @Override
    public void bind(AdItem data, AdViewListener viewListener) {
        super.bind(data, viewListener);
        if (data == null) {
            notifyError(10000);
            return;
        }
        // AdInfo is obtained by invoking the item with argument 4; when it is null, pause, resume,
        // mute, progress and tracking all do nothing.
        adData = (AdInfo) data.invoke(new Object[]{Integer.valueOf(4)});
        String tmpVideoUrl = null;
        if (adData != null) {
            tmpVideoUrl = adData.getVideoUrl(AdSdkCore.getInstance().getAppInfo().getContext());
        }
        if (TextUtils.isEmpty(tmpVideoUrl)) {
            notifyError(10001);
        }
        // The AdInfo URL is passed as srcUrl so that subclasses overriding resolveUrl can use it.
        this.videoUrl = resolveUrl(data, tmpVideoUrl);
        if (TextUtils.isEmpty(this.videoUrl)) {
            notifyError(10002);
            return;
        }
        // Ready is reported before the player has prepared, as soon as a non-empty URL exists.
        notifyReady();
        // Posting defers the listener wiring past the current call, so a video view set just after
        // bind is still picked up.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (videoView != null) {
                    videoView.setOnPreparedListener(VideoTemplate.this);
                    videoView.setOnErrorListener(VideoTemplate.this);
                    videoView.setOnCompletionListener(VideoTemplate.this);
                    videoView.setOnVideoPalyListener(VideoTemplate.this);

                    // Runs after layout, when the view's width and height are known, so the fixed
                    // surface size matches the laid-out view.
                    videoView.post(new Runnable() {
                        @Override
                        public final void run() {
                            videoView.setFixedSize(videoView.getWidth(), videoView.getHeight());
                            videoView.invalidate();
                        }
                    });
                    videoView.setVideoPath(videoUrl);
                }
                // The onVideoReady hook runs even when no video view was set.
                onVideoReady();
            }
        });
    }

    protected String resolveUrl(AdItem data, String srcUrl) {
        if (data == null) {
            return null;
        }
        return data.getAdvertiser();
    }

    protected void onVideoReady() {
    }

    @Override
    public void onResume() {
        if (videoView == null) {
            return;
        }
        // Resume applies only before completion and seeks to the position last stored by
        // onProgress.
        if (adData != null && !adData.skippable) {
            videoView.seekTo(adData.width);
            videoView.resume();
            sendEvent(adData, VastTracker.VastEvent.RESUME);
        }
    }

    @Override
    public void onPause() {
        // After completion skippable is true, so pausing does nothing.
        if (adData == null || adData.skippable) {
            return;
        }
        if (videoView == null) {
            return;
        }
        videoView.pause();
        sendEvent(adData, VastTracker.VastEvent.PAUSE);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBindData(AdItem data) {
    }

    @Override
    public void onClick(View view) {
        if (view == this.muteButton) {
            if (videoView == null || muteButton == null) {
                return;
            }
            if (adData == null) {
                return;
            }
            // Starting with visible false, the first click takes the mute branch and sets it true;
            // a second click unmutes only if getVideoVolumInit returns true.
            boolean visible = adData.visible;
            boolean volume = videoView.getVideoVolumInit();
            if ((!visible) || (!volume)) {
                videoView.setVolume(0, 0);
                muteButton.setSelected(false);
                visible = true;
                adData.visible = visible;
                sendEvent(adData, VastTracker.VastEvent.MUTE);
            } else {
                videoView.setVolume(1, 1);
                muteButton.setSelected(true);
                visible = false;
                adData.visible = visible;
                sendEvent(adData, VastTracker.VastEvent.UNMUTE);
            }
        }
    }

    public void setVideoView(FixedTextureVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player's what code is forwarded as the template error code; returning false reports
        // the error as not handled.
        notifyError(what);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (adData == null || videoView == null) {
            return;
        }
        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.VISIBLE);
        }

        // Impression and start are sent in that order, before playback begins.
        sendEvent(adData, VastTracker.VastEvent.IMPRESSION);
        sendEvent(adData, VastTracker.VastEvent.START);
        if (adData != null && muteButton != null) {
            // When a mute button exists, playback always starts muted with the button unselected;
            // adData.visible is left as it was.
            videoView.setVolume(0, 0);
            muteButton.setSelected(false);
        }
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (adData == null) {
            return;
        }
        adData.skippable = true;
        // Completion dispatches event 5 to the operator listener and then sends PLAY_COMPLETE.
        dispatchEvent(5);
        sendEvent(adData, VastTracker.VastEvent.PLAY_COMPLETE);
    }

    @Override
    public void onProgress(int reset, int listaner) {
        if (adData == null) {
            return;
        }
        if (progressView == null) {
            return;
        }
        if (progressView != null) {
            // Percentage with integer division: listaner 1500 with reset 6000 gives 25.
            progressView.setProgress(listaner * 100 / reset);
        }
        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        adData.tracker.trackProgress(context, reset, listaner);
        // Storing both values lets later tracked events and onResume use the latest progress.
        adData.height = reset;
        adData.width = listaner;
    }

    /**
     * Each event carries the progress values last stored in adData.height and adData.width.
     */
    static void sendEvent(AdInfo adData, VastTracker.VastEvent event) {
        if (adData == null) {
            return;
        }
        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        adData.tracker.trackEvent(event, context, adData.height, adData.width);
    }
}
