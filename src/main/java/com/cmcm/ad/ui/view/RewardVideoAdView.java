/*
 * Shows a rewarded video ad. initViews looks up the video, countdown, mute, close, replay, cover
 * and app-info views, and bindData hands them to an EndCardView controller along with the ad and
 * the video view. show, hide and destroy pass on to that controller as resume, pause and destroy.
 * onClick reports the skip, forwards mute taps to the controller, ignores taps on the video area
 * and reports closing. Any other tap counts as an ad click with VAST click tracking and a download
 * callback.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.vast.AdInfo;
import com.cmcm.ad.data.vast.VastTracker.VastEvent;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.endcard.EndCardView;
import com.cmcm.ad.ui.view.base.AppAdView;
import com.cmcm.ad.ui.view.callback.AdViewListener;
import com.cmcm.ad.ui.view.widget.CircleProgressView;
import com.cmcm.ad.ui.view.widget.DynamicImageView;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;

/**
 * 激励视频
 */
public final class RewardVideoAdView extends AppAdView {
    public FixedTextureVideoView videoView;
    public ImageView tipsView;
    public ImageView volumeButton;
    public CircleProgressView skipProgress;
    public TextView timeText;
    public RelativeLayout videoTipsLayout;
    public LinearLayout rootView;
    private EndCardView videoController;
    private EndCardView.EndCardListener adVideoListener;
    private RelativeLayout videoLayout;
    private boolean skipEnabled = true;
    private DynamicImageView coverImage;
    private ImageView closeButton;
    private ImageView replayButton;
    private ImageView iconImage;
    private FrameLayout downloadInfoLayout;
    private FrameLayout iconLayout;
    private FrameLayout titleLayout;
    private TextView downloadCountText;
    private TextView titleText;
    private RatingBar ratingBar;
    private Button callToActionButton;

    public RewardVideoAdView(Context context) {
        super(context);
    }

    /**
     * A new controller is created and given the views when bindAd reports 4 impressions or no
     * controller exists yet.
     * Otherwise the controller from an earlier bind is reused.
     */
    @Override
    public final void bindData(AdItem ad) {
        // The controller keeps the view references given here, so initViews must run first;
        // otherwise every field handed over is null.
        if (bindAd.getImpressions() == 4 || videoController == null) {
            EndCardView controller = new EndCardView();
            controller.muteButton = volumeButton;
            controller.progressView = skipProgress;
            controller.overlayLayout = videoTipsLayout;
            controller.countdownText = timeText;
            controller.closeView = closeButton;
            controller.videoFrame = coverImage;
            controller.replayView = replayButton;
            controller.ratingBar = ratingBar;
            controller.actionButton = callToActionButton;
            controller.ratingLayout = downloadInfoLayout;
            controller.imageLayout = iconLayout;
            controller.bottomLayout = titleLayout;
            controller.ratingCountText = downloadCountText;
            controller.descriptionText = titleText;
            controller.companionImage = iconImage;
            videoController = controller;
        }

        // This listener only passes preparation success or an error code on to
        // adResPrepareListener, and does nothing while that listener is null.
        videoController.bind(ad, new AdViewListener() {
            @Override
            public final void onPrepared() {
                if (adResPrepareListener != null) {
                    adResPrepareListener.onPrepared();
                }
            }

            @Override
            public final void onFailed(int errorCode) {
                if (adResPrepareListener != null) {
                    adResPrepareListener.onFailed(errorCode);
                }
            }
        });
        // Each bind call passes a fresh listener and sets the video view again, even when the
        // controller is reused.
        videoController.setVideoView(videoView);
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Depends on bindData having created videoController. The operator listener is copied at
        // each refresh, so a listener set after binding still reaches the controller.
        videoController.eventListener = adOperatorListener;
        videoController.onBindData(bindAd);
    }

    @Override
    public final void setDisplayStatus(final AdDisplayStatus displayStatus) {
        super.setDisplayStatus(displayStatus);
    }

    /**
     * Read only in initViews, so it changes the skip view's size only when set before the views
     * are set up.
     */
    public final void setSkipEnable(boolean skipEnable) {
        this.skipEnabled = skipEnable;
    }

    @Override
    public final void initViews(View contentView) {
        // super.initViews is not called: every view this class uses is looked up here, and a
        // missing ID leaves its field null.
        videoView = (FixedTextureVideoView) contentView.findViewById(R.id.splash_ad_video);
        skipProgress = (CircleProgressView) contentView.findViewById(R.id.video_ad_skip);
        videoTipsLayout = (RelativeLayout) contentView.findViewById(R.id.splash_ad_video_tips_layout);
        volumeButton = (ImageView) contentView.findViewById(R.id.tv_volume);
        videoLayout = (RelativeLayout) contentView.findViewById(R.id.rl_video_layout);
        tipsView = (ImageView) contentView.findViewById(R.id.video_ad_tips_view);
        timeText = (TextView) contentView.findViewById(R.id.tv_time);
        rootView = (LinearLayout) contentView.findViewById(R.id.root_view);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        coverImage = (DynamicImageView) contentView.findViewById(R.id.iv_cover_image);
        replayButton = (ImageView) contentView.findViewById(R.id.iv_replay);
        ratingBar = (RatingBar) contentView.findViewById(R.id.item_rating);
        callToActionButton = (Button) contentView.findViewById(R.id.btn_calltoaction);
        downloadInfoLayout = (FrameLayout) contentView.findViewById(R.id.app_download_info);
        iconLayout = (FrameLayout) contentView.findViewById(R.id.iv_icon_layout);
        titleLayout = (FrameLayout) contentView.findViewById(R.id.tv_title_layout);
        iconImage = (ImageView) contentView.findViewById(R.id.iv_icon);
        downloadCountText = (TextView) contentView.findViewById(R.id.tv_download_num);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);

        boolean isSkipEnable = skipEnabled;
        // With skip enabled the width is skip_height, making a square of skip_height; otherwise
        // the view is skip_width wide. It is pinned to the parent's right edge (-1 is
        // RelativeLayout.TRUE) with marigin_right as the margin.
        if (skipProgress != null) {
            int w = getContext().getResources().getDimensionPixelOffset(R.dimen.skip_width);
            int h = getContext().getResources().getDimensionPixelOffset(R.dimen.skip_height);
            int sh = getContext().getResources().getDimensionPixelOffset(R.dimen.skip_height);
            int right = getContext().getResources().getDimensionPixelOffset(R.dimen.marigin_right);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(isSkipEnable ? h : w, sh);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            p.rightMargin = right;
            skipProgress.setLayoutParams(p);
        }
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_reward_video;
    }

    @Override
    public final void setListeners() {
        // The volume button goes to the controller and the close button to adVideoListener; the
        // action button and the cover image fall to the ad-click branch of onClick.
        if (volumeButton != null) {
            volumeButton.setOnClickListener(this);
        }
        if (callToActionButton != null) {
            callToActionButton.setOnClickListener(this);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (coverImage != null) {
            coverImage.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        // reportEvent runs for a skip tap even when no operator listener is set.
        if (id == R.id.video_ad_skip) {
            if (adOperatorListener != null) {
                adOperatorListener.onOperate(3, bindAd);
            }
            reportEvent(6);
        } else if (id == R.id.tv_volume) {
            videoController.onClick(v);
        } else if (id == R.id.splash_ad_video
                || id == R.id.rl_video_layout
                || v == videoLayout
                || v == tipsView) {
        } else if (id == R.id.iv_close) {
            // Taps on the video, its layout or the tips view match the empty branch above and do
            // nothing. The close button only informs adVideoListener.
            if (adVideoListener != null) {
                adVideoListener.onClose();
            }
        } else {
            // Any other view, such as the action button or the cover image, counts as an ad click
            // when an ad is bound. The ad is told first. The AdInfo returned by invoke with
            // argument 4 then drives a VAST click-tracking event with the app context and the ad's
            // height and width. Finally the download callback fires.
            if (bindAd != null) {
                bindAd.onAdClick(null);

                AdInfo info = (AdInfo) bindAd.invoke(new Object[]{4});
                VastEvent event = VastEvent.CLICK_TRACKING;

                if (info != null) {
                    info.tracker.trackEvent(event,
                            AdSdkCore.getInstance().getAppInfo().getContext(),
                            info.height,
                            info.width);
                }

                if (adVideoListener != null) {
                    adVideoListener.onDownload();
                }
            }
        }
    }

    @Override
    public final void show() {
        // show resumes the controller, hide pauses it and destroy destroys it; each step is
        // skipped before the first bindData.
        super.show();
        if (videoController != null) {
            videoController.onResume();
        }
    }

    @Override
    public final void hide() {
        super.hide();
        if (videoController != null) {
            videoController.onPause();
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (videoController != null) {
            videoController.onDestroy();
        }
    }

    public final void setAdVideoListener(EndCardView.EndCardListener listener) {
        // Also updates the current controller, but a controller created by a later bindData does
        // not get the listener from here, so set it after binding.
        adVideoListener = listener;
        if (videoController != null) {
            videoController.listener = listener;
        }
    }
}
