/*
 * Plays a VAST video ad inside a container layout and keeps playback state on the ad's VastAd
 * object across binds. bindAd gets the VastAd through invoke(4) and compares it with the
 * container's tag. When it differs, bindAd tears down the previous video view and builds a new
 * FixedTextureVideoView wired to a VideoListener, then loads the downloaded video file and a cover
 * image. VideoListener writes duration and position back into the VastAd and reports tracking
 * events. onClick reads the muted, completed and position fields and the inherited paused flag to
 * mute, pause, resume or replay.
 */
package com.cmcm.ad.ui.binder;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.AdSdk;
import com.cmcm.ad.R;
import com.cmcm.ad.data.dataProvider.adlogic.util.ViewUtils;
import com.cmcm.ad.data.vast.TrackingEvents.TrackingEventType;
import com.cmcm.ad.data.vast.VastAd;
import com.cmcm.ad.feed.core.NativeAdData;
import com.cmcm.ad.feed.manager.AdDownloadManager;
import com.cmcm.ad.feed.manager.download.DownloadProgress;
import com.cmcm.ad.feed.manager.download.DownloadState;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.util.BitmapUtils;
import com.cmcm.ad.ui.util.ThreadUtils;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;

import java.io.File;
import java.util.List;

/**
 * Description: Ad binder for video type ad
 */

public final class VideoBinder extends AdBinder {
    public RelativeLayout container;
    public ImageView muteButton;
    public AsyncImageView coverImage;
    NativeAdData ad;
    private VastAd adData;
    FixedTextureVideoView videoView;
    private TextView pauseButton;
    public View closeButton;
    Bitmap fallbackBitmap;
    private VideoListener listener;

    /**
     * Bind native ad data to binder views.
     *
     * @param ad native ad data.
     */
    @Override
    public final void bindAd(NativeAdData ad) {
        // The field is assigned before the null check, so a null ad also clears it.
        this.ad = ad;

        if (this.ad == null) {
            return;
        }

        // The container tag records which VastAd is currently shown, so rebinding the same ad
        // leaves the existing video view and its playback untouched.
        boolean newTag = false;
        if (this.container != null && this.ad != null && this.ad.invoke(new Object[]{4}) != null) {
            this.adData = (VastAd) this.ad.invoke(new Object[]{4});
            if (!adData.equals(this.container.getTag())) {
                this.container.setTag(adData);
                newTag = true;
                // The cached cover bitmap was decoded from the previous ad's video file, so it
                // must not be reused.
                fallbackBitmap = null;
            }
        }

        if (newTag) {
            // The old player is released before its view is replaced; stopVideo shows the close
            // button, which the next line hides again.
            stopVideo();
            if (this.container != null) {
                setCloseButtonVisible(false);
                videoView = new FixedTextureVideoView(AdSdk.getInstance().getEnvironment().getContext());
                // Each new view gets its own listener bound to this ad.
                listener = new VideoListener(this.ad);
                videoView.setOnPreparedListener(listener);
                videoView.setOnCompletionListener(listener);
                videoView.setOnErrorListener(listener);
                videoView.setOnVideoPalyListener(listener);

                // A selected mute button means sound is on, the same convention onClick uses.
                if (adData.muted) {
                    muteButton.setSelected(false);
                } else {
                    muteButton.setSelected(true);
                }

                // The container holds only the video view, so it is emptied before the new one is
                // added.
                container.removeAllViews();
                container.addView(videoView);
            }
        }

        // Without a container no video view is ever created, so the rest of the bind, cover
        // included, is skipped.
        if (!isReady()) {
            return;
        }

        if (!videoView.isPlaying()) {
            // Passing false shows the cover and hides the mute button until onPrepared reverses
            // it.
            setCoverVisible(false);
            // A finished video is not reloaded; the close button is offered instead so the user
            // can replay.
            if (adData.completed) {
                setCloseButtonVisible(true);
            } else {
                // The path is non-null only for a finished, readable download, so an incomplete
                // download loads nothing on this bind.
                final String path = getVideoPath();
                AdSdk.getInstance();
                if (!TextUtils.isEmpty(path)) {
                    videoView.setVideoPath(path);
                    // Posting defers the size call until after layout, when getWidth and getHeight
                    // return measured values rather than 0.
                    videoView.post(new Runnable() {
                        @Override
                        public final void run() {
                            // stopVideo may have nulled the view before this runnable runs.
                            if(videoView != null) {
                                videoView.setVideoSize(videoView.getWidth(), videoView.getHeight());
                                videoView.invalidate();
                            }
                        }
                    });
                }
            }
        }

        if (coverImage != null && adData != null) {
            // The default banner acts as a placeholder while a cover URL or bitmap loads.
            coverImage.setImageResource(R.drawable.default_banner);
            VastAd vastAd = adData;
            String coverImageUrl = null;
            // The cover source is chosen in this order: an explicit cover URL, then the first
            // image of the chosen creative, then a frame decoded from the video file.
            if (!TextUtils.isEmpty(vastAd.coverImageUrl)) {
                coverImageUrl = vastAd.coverImageUrl;
            } else if (vastAd.creatives != null && vastAd.creatives.size() != 0) {
                VastAd.Creative creative = vastAd.getCreative();
                if (creative == null) {
                    coverImageUrl = vastAd.coverImageUrl;
                } else {
                    List<String> imageUrls = creative.imageUrls;
                    if (imageUrls != null && imageUrls.size() != 0) {
                        // remember the first creative image as the cover
                        vastAd.coverImageUrl = imageUrls.get(0);
                        // Storing the URL back on the VastAd lets the next bind take the first
                        // branch directly.
                        coverImageUrl = vastAd.coverImageUrl;
                    }
                }
            }
            if (!TextUtils.isEmpty(coverImageUrl)) {
                coverImage.setImageUrl(coverImageUrl);
            } else {
                // Reuses a bitmap already decoded for this ad; a new ad clears it earlier in
                // bindAd.
                if (fallbackBitmap != null && !fallbackBitmap.isRecycled()) {
                    coverImage.setImageBitmap(fallbackBitmap);
                } else {
                    // Decoding runs off the main thread, and the result is posted to the
                    // main-looper handler because views may only be touched there.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public final void run() {
                            final Bitmap bitmap = BitmapUtils.decodeFile(getVideoPath());
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                    	// The cover view may have been cleared while decoding ran.
                                    	if(coverImage == null) {
                                    		return;
                                    	}
                                        // Cached so that later binds of this ad skip decoding.
                                        fallbackBitmap = bitmap;
                                        coverImage.setImageBitmap(fallbackBitmap);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Listeners are detached first so the old view's callbacks stop reaching VideoListener. Then
     * the player is released and the view is dropped, leaving isReady false until bindAd builds a
     * new view. The close button is shown even when there is nothing to stop.
     */
    private void stopVideo() {
        setCloseButtonVisible(true);
        if (this.container != null && videoView != null) {
            if (isReady()) {
                videoView.setOnPreparedListener(null);
                videoView.setOnCompletionListener(null);
                videoView.setOnErrorListener(null);
                videoView.setOnVideoPalyListener(null);
                if (videoView.mediaPlayer != null) {
                    videoView.mediaPlayer.stop();
                    videoView.mediaPlayer.release();
                    videoView.mediaPlayer = null;
                    // The player reference and both state fields are cleared so the view no longer
                    // tracks the released player.
                    videoView.currentState = 0;
                    videoView.targetState = 0;
                    ((AudioManager) videoView.getContext().getApplicationContext().getSystemService("audio"))
                            .abandonAudioFocus(null);
                }
                videoView.release();
                container.removeAllViews();
                videoView = null;
            }
        }
    }

    private void setCloseButtonVisible(boolean visible) {
        if (closeButton == null) {
            return;
        }

        // GONE rather than INVISIBLE, so a hidden close button takes no layout space.
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Is binder ready for binding native ad data.
     *
     * @return Is binder ready for binding native ad data.
     */
    @Override
    public final boolean isReady() {
        // Readiness ignores the ad field; both values are set only by bindAd and cleared by
        // stopVideo.
        if (adData == null || videoView == null) {
            return false;
        }

        return true;
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
        // The mute state lives on the VastAd, so onPrepared re-applies the same volume after any
        // rebind.
        if (v == muteButton) {
            if (isReady()) {
                if (adData.muted) {
                    adData.muted = false;
                    muteButton.setSelected(true);
                    reportEvent(adData, TrackingEventType.UNMUTE);
                    videoView.setVolume(1, 1);
                } else {
                    adData.muted = true;
                    muteButton.setSelected(false);
                    reportEvent(adData, TrackingEventType.MUTE);
                    videoView.setVolume(0, 0);
                }
            }
        } else if (v == pauseButton) {
            if (isReady()) {
                // state 4: playback paused
                if (!(videoView.isInPlaybackState() && videoView.currentState == 4)) {
                    paused = true;
                    if (adData == null || adData.completed) {
                        return;
                    }
                    if (videoView != null) {
                        videoView.pause();
                        reportEvent(adData, TrackingEventType.PAUSE);
                        if (pauseButton != null) {
                            pauseButton.setText(R.string.adsdk_video_resume);
                        }
                    }
                } else {
                    paused = false;
                    if (videoView != null) {
                        if (adData == null) {
                            return;
                        }

                        if (adData.completed) {
                            return;
                        }

                        // Resumes from the position last stored by onProgress; the player restarts
                        // only if the view is in a playback state, but RESUME is reported either
                        // way.
                        videoView.seekTo(adData.position);
                        if (videoView.isInPlaybackState() && videoView.mediaPlayer != null) {
                            videoView.requestAudioFocus();
                            videoView.mediaPlayer.start();
                        }
                        reportEvent(adData, TrackingEventType.RESUME);
                        if (pauseButton != null) {
                            pauseButton.setText(R.string.adsdk_video_pause);
                        }
                    }
                }
            }
        } else if (v == closeButton) {
            // Close replays the ad: clearing the tag makes the next bindAd see a new tag and build
            // a fresh view. With completed false and position 0, onPrepared then reports
            // IMPRESSION and START again.
            if (adData == null || this.container == null) {
                return;
            }

            adData.closed = true;
            adData.completed = false;
            adData.position = 0;
            this.container.setTag(null);
            bindAd(ad);
        }
    }

    /**
     * Receives callbacks from one video view and keeps the VastAd it was created for, so progress
     * is written to that ad.
     */
    private final class VideoListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener, FixedTextureVideoView.VideoProgressListener {
        private NativeAdData ad;
        private VastAd adData;

        public VideoListener(NativeAdData ad) {
            this.ad = ad;
            // Read through the binder's ad field, which holds the same object bindAd passes in.
            this.adData = (VastAd) VideoBinder.this.ad.invoke(new Object[]{4});
        }

        @Override
        public final void onProgress(int duration, int position) {
            if (adData == null) {
                return;
            }

            // Duration and position are stored after reporting, so later events and resume use the
            // latest values.
            adData.tracker.reportProgress(AdSdk.getInstance().getEnvironment().getContext(), duration, position);
            adData.duration = duration;
            adData.position = position;
        }

        @Override
        public final void onCompletion(MediaPlayer mp) {
            if (adData == null) {
                return;
            }

            // Marking the ad completed makes the next bind show the close button instead of
            // reloading the video.
            adData.completed = true;
            reportEvent(adData, TrackingEventType.PLAY_COMPLETE);
            setCoverVisible(false);
            stopVideo();
        }

        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            // adData may be null here; reportEvent ignores that case.
            reportEvent(adData, TrackingEventType.ERROR);
            return false;
        }

        @Override
        public final void onPrepared(MediaPlayer mp) {
            // The check uses the binder's adData and videoView, so a prepare arriving after
            // stopVideo is ignored.
            if (!isReady()) {
                return;
            }

            // For example, position 0 reports IMPRESSION and START. Position 12000 in a 30000 ms
            // video seeks to 12000 and reports RESUME. A position at or past the duration skips
            // the seek but still reports RESUME.
            int offset = adData.position;
            if (offset <= 0) {
                reportEvent(adData, TrackingEventType.IMPRESSION);
                reportEvent(adData, TrackingEventType.START);
            } else {
                if (offset < videoView.getDuration()) {
                    videoView.seekTo(offset);
                }
                reportEvent(adData, TrackingEventType.RESUME);
            }

            if (adData.muted) {
                videoView.setVolume(0, 0);
            } else {
                videoView.setVolume(1, 1);
            }
            // Passing true hides the cover as INVISIBLE, keeping its layout, and shows the mute
            // button.
            setCoverVisible(true);
            videoView.start();

            // Honours a pause the user made through the pause button before the video was
            // prepared.
            if (paused) {
                videoView.pause();
            }
        }
    }

    final void setCoverVisible(boolean visible) {
        if (visible) {
            ViewUtils.setVisibility(coverImage, View.INVISIBLE);
            ViewUtils.setVisibility(muteButton, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(coverImage, View.VISIBLE);
            ViewUtils.setVisibility(muteButton, View.INVISIBLE);
        }
    }

    /**
     * Looks up download progress by the ad's video path. It returns a file path only when the
     * status is 3 and the file exists and is readable; every other case returns null.
     */
    final String getVideoPath() {
        if (adData == null) {
            return null;
        }
        DownloadProgress progress =
                AdDownloadManager.getProgress(adData.getVideoPath(AdSdk.getInstance().getEnvironment().getContext()));
        if (progress == null) {
            return null;
        }

        DownloadState state = progress.state;
        if (state == null) {
            return null;
        }

        // status 3: download finished
        if (state.status != 3) {
            String url = adData.getVideoPath(AdSdk.getInstance().getEnvironment().getContext());
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            progress = AdDownloadManager.getProgress(url);
            if (progress != null) {
                DownloadState tmp = progress.state;
                if (tmp != null && (tmp.status == 0 || tmp.status == 5)) {
                    state = tmp;
                    url.split("/");
                }
            }
            return null;
        }

        String filePath = state.filePath;
        // A finished download record may still point at a missing or unreadable file.
        boolean isFileAvailable = !TextUtils.isEmpty(filePath) && new File(filePath).exists()
                && new File(filePath).canRead();
        if (isFileAvailable) {
            return filePath;
        }

        return null;
    }

    /**
     * Null-safe; events carry the duration and position last recorded by onProgress.
     */
    static void reportEvent(VastAd vastAd, TrackingEventType eventType) {
        if (vastAd == null) {
            return;
        }
        vastAd.tracker.report(eventType,
                AdSdk.getInstance().getEnvironment().getContext(), vastAd.duration, vastAd.position);
    }
}
