/*
 * Drives the end card shown around a video ad. bind picks the companion ad whose aspect ratio is
 * nearest 1.2 and starts two Volley image loads; their listeners fill mainBitmap and
 * companionBitmap. onVideoReady fills the rating row and copies adData.tracker into companionInfo,
 * and onCompletion uses all of these to fill the frame, button, description and side image. The
 * bitmaps arrive asynchronously and are held weakly, so onCompletion checks each one and can fall
 * back to a frame taken from the video file. VAST tracking events are sent on bind, destroy and
 * completion.
 */
package com.cmcm.ad.ui.endcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.data.vast.AdInfo;
import com.cmcm.ad.data.dataProviderCoordinator.util.UiThread;
import com.cmcm.ad.data.vast.VastTracker;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import com.cmcm.ad.ui.view.callback.AdViewListener;
import com.cmcm.ad.ui.view.widget.DynamicImageView;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Random;

public final class EndCardView extends VideoTemplate {
    public DynamicImageView videoFrame;
    public ImageView logoView;
    public ImageView companionImage;
    public ImageView adIcon;
    public Button actionButton; // call to action
    public TextView countdownText;
    public TextView descriptionText;
    public RatingBar ratingBar;
    public FrameLayout imageLayout;
    public FrameLayout bottomLayout;
    public FrameLayout ratingLayout;
    public TextView ratingCountText;
    public ImageView closeView;
    public ImageView replayView;

    public EndCardListener listener;

    /**
     * Weak reference set by MainImageListener to the first static resource of the chosen
     * companion. It is null or cleared when nothing was loaded, so readers must test get().
     */
    WeakReference<Bitmap> mainBitmap;
    /**
     * Weak reference set by CompanionImageListener from adData.imageUrl. onCompletion shows it in
     * companionImage while it is still alive.
     */
    WeakReference<Bitmap> companionBitmap;
    /**
     * Null until onVideoReady copies adData.tracker into it. bind and onCompletion skip their
     * companion work while it is null.
     */
    private VastTracker companionInfo;
    /**
     * Kept from bind so that setVideoView can check the position id.
     */
    private AdItem adContent;

    @Override
    public final void bind(final AdItem adItem, final AdViewListener listener) {
        super.bind(adItem, listener);
        this.adContent = adItem;
        // CREATE_VIEW is sent on every bind. Position 50012 also gets FULL_SCREEN, while onDestroy
        // sends EXIT_FULL_SCREEN for every view.
        sendEvent(this.adData, VastTracker.VastEvent.CREATE_VIEW);
        if (adItem instanceof PicksNativeAd && "50012".equals(((PicksNativeAd) adItem).getPosId())) {
            sendEvent(this.adData, VastTracker.VastEvent.FULL_SCREEN);
        }

        if (this.adData != null) {
            final List<AdInfo.CompanionAd> companionAds = this.adData.companions;
            if (companionAds != null && companionAds.size() > 0) {
                // Companions smaller than 300x250 or without a static resource are skipped. Among
                // the rest, the first with a ratio of exactly 1.2 wins at once; otherwise the one
                // with the smallest absolute difference wins, and a tie keeps the earlier one.
                AdInfo.CompanionAd bestCompanionAd = null;
                final float EXPECT_RATIO = 1.2F;
                final double MIN_WIDTH = 300;
                final double MIN_HEIGHT = 250;

                float bestDeltaRatio = Float.MAX_VALUE;
                // Example: 728x90 is skipped for its height. 320x480 gives 0.667 (delta 0.533),
                // then 480x320 gives 1.5 (delta 0.3) and replaces it. A later 600x500 gives
                // exactly 1.2 and ends the loop.
                for (final AdInfo.CompanionAd ca : companionAds) {
                    if (ca.width < MIN_WIDTH || ca.height < MIN_HEIGHT || ca.staticResources == null || ca.staticResources.size() == 0) {
                        // 不符合的尺寸不要
                        continue;
                    }

                    float currentRatio = (float) ca.width / ca.height;
                    if (currentRatio == EXPECT_RATIO) {
                        bestCompanionAd = ca;
                        break;// 找到了
                    }

                    float deltaRatio = currentRatio - EXPECT_RATIO;
                    if (Math.abs(deltaRatio) < bestDeltaRatio) {
                        bestDeltaRatio = Math.abs(deltaRatio);
                        bestCompanionAd = ca;
                    }
                }

                if (bestCompanionAd != null) {
                    // companionInfo is set only in onVideoReady, so the choice is recorded on it
                    // only if that has already run. The image is loaded either way.
                    if (this.companionInfo != null) {
                        this.companionInfo.companion = bestCompanionAd;
                    }

                    final List<String> mainUrlList = bestCompanionAd.staticResources;

                    // Only the first URL is used. When it is empty, mainBitmap is reset so that an
                    // earlier bind's image is not shown.
                    if (mainUrlList != null && mainUrlList.size() > 0 && !TextUtils.isEmpty(mainUrlList.get(0))) {
                        BitmapCacheManager
                                .getInstance()
                                .getImageLoader()
                                .get(mainUrlList.get(0), new MainImageListener(this));
                    } else {
                        mainBitmap = null;
                    }
                }
            }

            // The side image URL is loaded whenever adData exists, whether or not any companion
            // was chosen.
            if (!TextUtils.isEmpty(adData.imageUrl)) {
                BitmapCacheManager
                        .getInstance()
                        .getImageLoader()
                        .get(adData.imageUrl, new CompanionImageListener(this));
            } else {
                companionBitmap = null;
            }

        }
    }

    @Override
    public final void onBindData(final AdItem adItem) {
        super.onBindData(adItem);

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
        sendEvent(this.adData, VastTracker.VastEvent.EXIT_FULL_SCREEN);
    }

    @Override
    public final void onClick(final View v) {
        super.onClick(v);
    }

    @Override
    public final boolean onError(final MediaPlayer mp, final int what,
                                 final int extra) {
        return super.onError(mp, what, extra);
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        super.onPrepared(mp);
        // The countdown view is revealed only once the player is prepared.
        if (this.countdownText != null) {
            this.countdownText.setVisibility(View.VISIBLE);
        }

        if (this.adData != null) {
            // When adData.visible is true, playback starts muted with the mute button unselected.
            // When it is false, playback runs at full volume with the button selected.
            if (this.adData.visible) {
                this.videoView.setVolume(0, 0);
                this.muteButton.setSelected(false);
            } else {
                this.videoView.setVolume(1, 1);
                this.muteButton.setSelected(true);
            }
        }
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        super.onCompletion(mp);
        // Without a listener, nothing follows the base completion handling, not even the companion
        // tracking event.
        if (this.listener == null) {
            return;
        }
        if (this.companionInfo != null && this.companionInfo.companion != null) {
            sendEvent(this.adData, VastTracker.VastEvent.COMPANION_CREATE_VIEW);
        }
        this.listener.onReplay();

        // The card content needs the tracker's model. Without it, only the event and onReplay have
        // run.
        if (this.companionInfo == null || this.companionInfo.model == null) {
            return;
        }

        Bitmap tmpBitmap = null;
        // The image for videoFrame is the companion's main bitmap if it is still alive, else a
        // frame taken from the video URL. With neither, the method returns and the rest of the
        // card is not filled.
        if (this.mainBitmap != null && this.mainBitmap.get() != null) {
            this.videoFrame.setImageBitmap(this.mainBitmap.get());
            tmpBitmap = this.mainBitmap.get();
        } else if (this.videoUrl != null) {
            try {
                final String videoUrl = this.videoUrl;
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                final Bitmap frame;
                // release runs in finally, so the retriever is freed even when setDataSource
                // throws. The exception is then printed and the card continues with no frame.
                try {
                    retriever.setDataSource(videoUrl);
                    frame = retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }
                if (frame != null) {
                    this.videoFrame.setImageBitmap(frame);
                    tmpBitmap = frame;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }

        String ctaString = this.companionInfo.model.buttonText;
        // The literal text "null" counts as missing, and then the button text is left unchanged.
        if (!TextUtils.isEmpty(ctaString) && !"null".equals(ctaString.trim())) {
            this.actionButton.setText(ctaString);
        }

        // Newlines are stripped only from the description. The title fallback is used as it comes
        // and may itself be empty.
        String descriptionString = this.companionInfo.model.getDescription(); // 优先用描述
        if (TextUtils.isEmpty(descriptionString) || "null".equals(descriptionString.trim())) {
            descriptionString = this.companionInfo.model.getTitle(); // 找不到用标题吧
        } else {
            descriptionString = descriptionString.replace("\n", "").trim();
        }
        this.descriptionText.setText(descriptionString);

        // The side image prefers companionBitmap and otherwise reuses the frame chosen above. It
        // stays unset only when both are missing.
        if (this.companionBitmap != null && this.companionBitmap.get() != null) {
            this.companionImage.setImageBitmap(this.companionBitmap.get());
        } else if (tmpBitmap != null) {
            this.companionImage.setImageBitmap(tmpBitmap);
        }

        // The rating row applies to actionType 8 or to any ad with a non-empty package name. This
        // block is repeated in onVideoReady.
        if (this.adData != null &&
                (this.adData.actionType == 8 || (this.adData.packageName != null && !this.adData.packageName.isEmpty()))) {
            // 如果没有评分，给它随机去吧
            float rating = (float) this.adData.rating;

            // A zero rating is replaced with a random value in [4, 5), which is also passed to
            // adData through setRating.
            if (rating == 0) {
                rating = 4 + (new Random()).nextFloat() * 1;
                this.adData.setRating(String.valueOf(rating));
            }

            // Ratings below 3 hide the row with INVISIBLE, which keeps its space in the layout.
            if (rating >= 3) {
                this.ratingBar.setRating(rating);
                this.ratingLayout.setVisibility(View.VISIBLE);

                String ratingCountText = this.adData.ratingCount;

                // A missing count becomes 1,000,000 plus nextInt(9999999), giving 1,000,000 to
                // 10,999,998. It is formatted with the default locale's grouping and wrapped in
                // parentheses, for example "(4,512,300)". It is stored on adData, so later passes
                // show the same count.
                if (TextUtils.isEmpty(ratingCountText)) {
                    int m = 1000000 + (new Random()).nextInt(9999999);
                    ratingCountText = NumberFormat.getInstance().format(m);
                    ratingCountText = "(" + ratingCountText + ")";
                    this.adData.ratingCount = ratingCountText;
                }

                this.ratingCountText.setText(ratingCountText);
            } else {
                this.ratingLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            this.ratingLayout.setVisibility(View.INVISIBLE);

            if (this.companionImage.getDrawable() == null) {
                // 这是没魔法，没侧边栏图的时候， 把头尾挤拢在一起
                this.imageLayout.setVisibility(View.GONE);
                // bottomLayout is null-checked here, unlike imageLayout. The new params give it
                // full width, wrapped height and weight 4, which a LinearLayout parent uses to
                // share out the space imageLayout gave up.
                if (this.bottomLayout != null) {
                    this.bottomLayout.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    4f));
                }
            }
        }
    }

    @Override
    protected final void onVideoReady() {
        super.onVideoReady();
        // 5 is the value left on the bar when the block below does not set a rating.
        this.ratingBar.setRating(5.0F);
        // This repeats onCompletion's rating logic. A generated count is stored on adData, so
        // onCompletion later shows the same count.
        if (this.adData != null &&
                (this.adData.actionType == 8 || (this.adData.packageName != null && !this.adData.packageName.isEmpty()))) {
            // 如果没有评分，给它随机去吧
            float rating = (float) this.adData.rating;

            if (rating == 0) {
                rating = 4 + (new Random()).nextFloat() * 1;
                this.adData.setRating(String.valueOf(rating));
            }

            if (rating >= 3) {
                this.ratingBar.setRating(rating);
                this.ratingLayout.setVisibility(View.VISIBLE);

                String ratingCountText = this.adData.ratingCount;

                if (TextUtils.isEmpty(ratingCountText)) {
                    int m = 1000000 + (new Random()).nextInt(9999999);
                    ratingCountText = NumberFormat.getInstance().format(m);
                    ratingCountText = "(" + ratingCountText + ")";
                    this.adData.ratingCount = ratingCountText;
                }

                this.ratingCountText.setText(ratingCountText);
            } else {
                this.ratingLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            this.ratingLayout.setVisibility(View.INVISIBLE);

            if (this.companionImage.getDrawable() == null) {
                // 这是没魔法，没侧边栏图的时候， 把头尾挤拢在一起
                this.imageLayout.setVisibility(View.GONE);
                if (this.bottomLayout != null) {
                    this.bottomLayout.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    4f));
                }
            }
        }

        // companionInfo is captured only here, after the base class reports the video ready. bind
        // and onCompletion depend on it being set.
        if (this.adData != null) {
            this.companionInfo = this.adData.tracker;
        }
    }

    @Override
    public final void onProgress(final int progress, final int duration) {
        super.onProgress(progress, duration);
        // remaining is final so the Runnable can capture it. The null check sits inside run
        // because the text is set later, on the UI thread.
        final int remaining = progress - duration;

        // The TextView is updated through UiThread.postToUiThread. Integer division drops the fraction of
        // a second.
        UiThread.postToUiThread(new Runnable() {
            @Override
            public final void run() {
                if (EndCardView.this.countdownText != null) {
                    EndCardView.this.countdownText.setText(String.valueOf(remaining / 1000) + "s");
                }
            }
        });
    }

    @Override
    public final void setVideoView(final FixedTextureVideoView videoView) {
        super.setVideoView(videoView);
        if (this.adData != null) {
            // Only position 50013 resizes the video view; other positions keep their existing
            // layout params.
            if (this.adContent instanceof PicksNativeAd
                    && "50013".equals(((PicksNativeAd) this.adContent).getPosId())) {
                final AdInfo.MediaFile mf = this.adData.selectMediaFile(videoView.getContext());
                if (mf != null) {
                    final int width = mf.videoWidth;
                    final int height = mf.videoHeight;
                    // 按屏幕宽度和视频宽高比计算高度
                    final Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                    int screenWidth = 0;
                    if (context != null) {
                        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        if (windowManager != null) {
                            final Display display = windowManager.getDefaultDisplay();
                            if (display != null) {
                                screenWidth = display.getWidth();
                            }
                        }
                    }
                    // The height keeps the video's aspect ratio at full screen width: a 1280x720
                    // file on a 1080-pixel-wide screen gives 1080*720/1280 = 607 with integer
                    // division. If no context, window manager or display is found, the width stays
                    // 0 and so does the height.
                    int viewHeight = (screenWidth * height) / width;

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
                    // -1 is RelativeLayout.TRUE, so the view is centred in its parent.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    videoView.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Callbacks to the host; onCompletion calls onReplay once the video has finished.
     */
    public interface EndCardListener {
        void onReplay();

        void onClose();

        void onDownload();
    }
}
