/*
 * Plays a video ad inside a supplied container, together with a cover image, a mute button and a
 * close button. bind reads the ad's AdInfo through adData.invoke and, when it differs from the
 * AdInfo tagged on the container, discards the old player and installs a new FixedTextureVideoView
 * wired to a VideoListener; it then gives the player a locally downloaded file and fills the
 * cover. VideoListener starts playback once prepared, stores progress in the AdInfo and, on
 * completion, releases the player. Position, mute state and completion all live in that AdInfo, so
 * resume, pause and later binds continue from it.
 */
package com.cmcm.ad.ui.adprocessor;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.dataProvider.adlogic.device.AdUtils;
import com.cmcm.ad.data.vast.AdInfo;
import com.cmcm.ad.data.vast.VastTracker;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.cache.AdCacheManager;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.engine.cache.download.DownloadState;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.util.BackgroundThread;
import com.cmcm.ad.ui.util.BitmapUtils;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;

import java.io.File;

public final class VideoStyle extends AdStyle {

    /**
     * Holds the video view; its tag is the AdInfo currently shown, which bind compares to decide
     * whether to rebuild the player.
     */
    public RelativeLayout container;
    public ImageView muteButton;
    FixedTextureVideoView videoView;
    public AsyncImageView coverImage;
    /**
     * Frame pulled from the video when the AdInfo has no cover URL; kept across binds and recycled
     * in release.
     */
    Bitmap coverBitmap;
    public View closeButton;
    private TextView playButton;

    private AdInfo videoInfo;
    AdItem adData;
    private VideoListener listener;

    @Override
    public final void bind(AdItem adItem) {
        this.adData = adItem;
        if (adData == null) return;

        boolean bUpdatedVideo = false;

        // The player is rebuilt only when the ad's AdInfo differs from the container's tag; a
        // repeat bind of the same info keeps the running player.
        if (container != null && adData != null && adData.invoke(new Object[]{4}) != null) {
            videoInfo = (AdInfo) adData.invoke(new Object[]{4});
            if (!videoInfo.equals(container.getTag())) {
                bUpdatedVideo = true;
                container.setTag(videoInfo);
            }
        }

        if (bUpdatedVideo) {
            releaseVideo();
            if (container != null) {
                // releaseVideo shows the close button, so it is hidden again right after for the
                // new player.
                setCloseVisible(false);
                videoView = new FixedTextureVideoView(AdSdkCore.getInstance().getAppInfo().getContext());

                listener = new VideoListener(adData);
                videoView.setOnPreparedListener(listener);
                videoView.setOnCompletionListener(listener);
                videoView.setOnErrorListener(listener);
                videoView.setOnVideoPalyListener(listener);

                // AdInfo.visible true means muted, which shows as an unselected mute button;
                // onClick and onPrepared use the same mapping.
                if (videoInfo.visible) {
                    muteButton.setSelected(false);
                } else {
                    muteButton.setSelected(true);
                }

                container.removeAllViews();
                container.addView(videoView);
            }
        }

        // Without an AdInfo or a video view nothing below runs, so the cover is not set either.
        if (!isReady()) return;

        // When not already playing, the cover is shown until onPrepared hides it. A completed
        // video, marked by skippable, is not reloaded; the close button is shown instead.
        if (!videoView.isPlaying()) {
            setCoverShown(false);
            if (!videoInfo.skippable) {
                String videoPath = getVideoPath();
               LogUtil.d("ListVideoAdProcessor", "showVideoView--" + videoPath);

                if (!TextUtils.isEmpty(videoPath)) {
                    videoView.setVideoPath(videoPath);
                    // Fixing the surface size is posted so that it reads the view's width and
                    // height later, not during bind, when the newly added view may not yet be
                    // measured.
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView == null) return;

                            videoView.setFixedSize(videoView.getWidth(), videoView.getHeight());
                            videoView.invalidate();
                        }
                    });
                }
            } else {
                setCloseVisible(true);
            }
        }

        // Cover source order: the AdInfo's image URL, else a cached frame bitmap, else a frame
        // extracted on a background thread and applied on the main thread.
        if (coverImage != null && videoInfo != null) {
            coverImage.setImageResource(R.drawable.default_banner);

            String imageUrl = videoInfo.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                coverImage.setImageUrl(imageUrl);
            } else if (null == coverBitmap || coverBitmap.isRecycled()) {
                BackgroundThread.postTask(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap retBitmap = BitmapUtils.extractVideoFrame(getVideoPath());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // coverImage is rechecked because release may have cleared it
                                // while extraction ran.
                                if (retBitmap == null || retBitmap.isRecycled() || coverImage == null) {
                                    return;
                                }
                                coverBitmap = retBitmap;
                                coverImage.setImageBitmap(coverBitmap);
                            }
                        });
                    }
                });
            } else {
                coverImage.setImageBitmap(coverBitmap);
            }
        }
    }

    /**
     * Shows the close button and, when a player exists and an AdInfo is set, detaches every
     * listener before releasing it so the discarded player's callbacks no longer reach this style,
     * then empties the container.
     */
    private void releaseVideo() {
        setCloseVisible(true);
        if (container != null && videoView != null) {
            if (!isReady()) return;
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnVideoPalyListener(null);
            videoView.releasePlayer();
            container.removeAllViews();
            videoView = null;
        }
    }

    @Override
    public final void onClick(View targetView) {
        super.onClick(targetView);
        if (targetView == muteButton) {
            if (isReady()) {
                // Toggles mute: the flag is flipped on the shared AdInfo so the next onPrepared
                // keeps the choice, and the matching tracking event is sent.
                if (videoInfo.visible) {
                    //button status for: unmute
                    videoInfo.visible = false;
                    muteButton.setSelected(true);
                    reportEvent(videoInfo, VastTracker.VastEvent.UNMUTE);
                    videoView.setVolume(1, 1);
                } else {
                    //button status for: mute
                    videoInfo.visible = true;
                    muteButton.setSelected(false);
                    reportEvent(videoInfo, VastTracker.VastEvent.MUTE);
                    videoView.setVolume(0, 0);
                }
            }
        } else if (targetView == playButton) {
            if (isReady()) {
                if (videoView.isInPlaybackState() && videoView.currentState == FixedTextureVideoView.STATE_PAUSED) {
                    resumeVideo();
                } else {
                    pauseVideo();
                }
            }
        } else if (targetView == closeButton) {
            if (videoInfo == null || container == null) {
                return;
            }
            // Close resets the completed flag and stored position and clears the container tag, so
            // the bind below treats the info as new, rebuilds the player and plays from the start.
            videoInfo.clickable = true;
            videoInfo.skippable = false;
            videoInfo.width = 0;

            container.setTag(null);
            bind(adData);
        }
    }

    /**
     * Returns a local path only when the video URL's download state code is 3 and the file exists
     * and is readable; every other case, including unfinished downloads, returns null, so playback
     * only ever starts from a local file.
     */
    final String getVideoPath() {
        if (videoInfo == null) {
            return null;
        }
        DownloadProgress progress = AdCacheManager.getProgress(videoInfo.getVideoUrl(AdSdkCore.getInstance().getAppInfo().getContext()));
        if (progress == null) {
            return null;
        }
        DownloadState downloadState = progress.downloadState;
        if (downloadState == null) {
            return null;
        }
        if (downloadState.state == 3) {
            String path = downloadState.path;
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists() && file.canRead()) {
                    return path;
                }
            }
        } else {
            String videoUrl = videoInfo.getVideoUrl(AdSdkCore.getInstance().getAppInfo().getContext());
            if (!TextUtils.isEmpty(videoUrl)) {
                DownloadProgress downloadProgress = AdCacheManager.getProgress(videoUrl);
                if (downloadProgress != null) {
                    DownloadState state = downloadProgress.downloadState;
                    if (state != null) {
                        int stateCode = state.state;
                        if (stateCode == 0 || stateCode == 5) {
                            videoUrl.split("/");
                            return null;
                        }
                        return null;
                    }
                    return null;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * true hides the cover and shows the mute button, as onPrepared does when playback starts;
     * false shows the cover and hides the mute button.
     */
    final void setCoverShown(boolean show) {
        if (show) {
            AdUtils.setVisibilityIfChanged(coverImage, View.INVISIBLE);
            AdUtils.setVisibilityIfChanged(muteButton, View.VISIBLE);
        } else {
            AdUtils.setVisibilityIfChanged(coverImage, View.VISIBLE);
            AdUtils.setVisibilityIfChanged(muteButton, View.INVISIBLE);
        }
    }

    static void reportEvent(AdInfo videoInfo, VastTracker.VastEvent webEvent) {
        if (videoInfo == null) return;
        // The values sent are the duration and last position stored by onProgress.
        videoInfo.tracker.trackEvent(webEvent, AdSdkCore.getInstance().getAppInfo().getContext(), videoInfo.height, videoInfo.width);
    }

    @Override
    public final void resume() {
        resumeVideo();
    }

    @Override
    public final void pause() {
        pauseVideo();
    }

    /**
     * Frees the player and the cover bitmap and drops view references; with container null, bind
     * will not build a player until a container is set again.
     */
    @Override
    public final void release() {
        if (videoView != null) {
            videoView.releasePlayer();
        }
        videoView = null;
        container = null;
        coverImage = null;
        muteButton = null;
        if (this.coverBitmap != null) {
            this.coverBitmap.recycle();
            this.coverBitmap = null;
        }
    }

    /**
     * Needs both an AdInfo and a built video view; bind creates the view only when a container was
     * set.
     */
    @Override
    public final boolean isReady() {
        return videoInfo != null && videoView != null;
    }

    private void setCloseVisible(boolean show) {
        if (closeButton == null) {
            return;
        }
        closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * paused is set before the early returns so that a player still preparing is paused right
     * after onPrepared starts it. Completed videos are not paused.
     */
    private void pauseVideo() {
        paused = true;
        if (videoInfo == null || videoInfo.skippable) {
            return;
        }
        if (videoView == null) {
            return;
        }
        videoView.pause();
        reportEvent(videoInfo, VastTracker.VastEvent.PAUSE);
        if (playButton != null) {
            playButton.setText(R.string.adsdk_video_resume);
        }
    }

    /**
     * Seeks to the position stored by onProgress before resuming, and does nothing once the video
     * has completed.
     */
    private void resumeVideo() {
        paused = false;
        if (videoView == null) {
            return;
        }
        if (videoInfo == null || videoInfo.skippable) {
            return;
        }
        videoView.seekTo(videoInfo.width);
        videoView.resumePlayback();
        reportEvent(videoInfo, VastTracker.VastEvent.RESUME);
        if (playButton != null) {
            playButton.setText(R.string.adsdk_video_pause);
        }
    }

    private final class VideoListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener,
            FixedTextureVideoView.VideoPlayListener {

        private AdInfo adInfo;
        private AdItem adItem;

        public VideoListener(AdItem adItem) {
            this.adItem = adItem;
            this.adInfo = (AdInfo) adData.invoke(new Object[]{4});
        }

        @Override
        public final void onCompletion(MediaPlayer player) {
            if (adInfo == null) {
                return;
            }
            // Marks the info completed so bind, pause and resume leave it alone, then shows the
            // cover and close button and releases the player.
            adInfo.skippable = true;
            reportEvent(adInfo, VastTracker.VastEvent.PLAY_COMPLETE);
            setCoverShown(false);
            releaseVideo();
        }

        @Override
        public final boolean onError(MediaPlayer player, int what, int extra) {
            reportEvent(adInfo, VastTracker.VastEvent.ERROR);
            return false;
        }

        @Override
        public final void onPrepared(MediaPlayer player) {
            if (!isReady()) return;

            // A stored position of zero or less means a fresh start and sends impression and
            // start. Otherwise playback seeks back to that position when it lies inside the video
            // and sends resume: width 12000 with duration 30000 seeks to 12000, while width 30000
            // does not seek.
            int width = adInfo.width;
            if (width <= 0) {
                reportEvent(adInfo, VastTracker.VastEvent.IMPRESSION);
                reportEvent(adInfo, VastTracker.VastEvent.START);
            } else {
                if (width < videoView.getDuration()) {
                    videoView.seekTo(width);
                }
                reportEvent(adInfo, VastTracker.VastEvent.RESUME);
            }

            if (adInfo.visible) {
                videoView.setVolume(0, 0);
            } else {
                videoView.setVolume(1, 1);
            }
            setCoverShown(true);
            // The player is started before the paused check so it is prepared and positioned, then
            // paused at once if pause arrived earlier.
            videoView.start();
            if (paused) {
                videoView.pause();
            }

        }

        @Override
        public final void onProgress(int duration, int position) {
            if (adInfo == null) {
                return;
            }
            adInfo.tracker.trackProgress(AdSdkCore.getInstance().getAppInfo().getContext(), duration, position);
            // Duration goes into height and position into width; reportEvent and the resume seek
            // read them back.
            adInfo.height = duration;
            adInfo.width = position;
        }
    }
}
