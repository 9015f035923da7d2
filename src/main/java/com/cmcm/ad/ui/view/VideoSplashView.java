/*
 * Plays a video splash ad in the layout named by getChildLayout, with a skip progress control, a
 * tips overlay and a volume icon. initViews looks these up from the inflated parent. bindData
 * hands them to a VideoTemplate when the ad's impression type is 4, binds the ad and relays
 * prepare success or failure to adResPrepareListener. refresh passes the operator listener and the
 * bound ad to the template, and onClick routes skip and mute taps.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.endcard.AdTemplate;
import com.cmcm.ad.ui.endcard.VideoTemplate;
import com.cmcm.ad.ui.view.base.AppAdView;
import com.cmcm.ad.ui.view.callback.AdViewListener;
import com.cmcm.ad.ui.view.widget.CircleProgressView;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;

/**
 * 混合广告页-视频广告
 */
public final class VideoSplashView extends AppAdView {
    /**
     * Kept from initViews so that bindData can make the whole layout visible once a video template
     * is built.
     */
    private View rootView;
    private FixedTextureVideoView videoView;
    private CircleProgressView skipProgress;
    private RelativeLayout tipsLayout;
    private ImageView volumeIcon;
    /**
     * Null until bindData builds a template for type 4, and reset to null for any other type, so
     * every later use checks it.
     */
    private AdTemplate presenter = null;

    public VideoSplashView(Context context) {
        super(context);
    }

    @Override
    public final void bindData(AdItem ad) {
        super.bindData(ad);
        // Only impression type 4 creates a presenter. For any other type the presenter is cleared.
        if (bindAd.getImpressions() == 4) {// 视频广告
            if (this.rootView != null) {
                this.rootView.setVisibility(VISIBLE);
            }
            // A new template is built on each bind from the views found in initViews; this one
            // gets no cover image view.
            VideoTemplate videoTemplate = new VideoTemplate();
            videoTemplate.muteButton = this.volumeIcon;
            videoTemplate.progressView = this.skipProgress;
            videoTemplate.setVideoView(this.videoView);
            videoTemplate.overlayLayout = this.tipsLayout;
            presenter = videoTemplate;
        } else {
            presenter = null;
        }

        // A null ad skips binding even when a template was built, so no prepare result reaches
        // adResPrepareListener.
        if (presenter != null && ad != null) {
            presenter.bind(ad, new AdViewListener() {

                @Override
                public void onFailed(int error) {
                    if (adResPrepareListener != null)
                        adResPrepareListener.onFailed(error);
                }

                @Override
                public void onPrepared() {
                    if (adResPrepareListener != null)
                        adResPrepareListener.onPrepared();
                }
            });
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Without a template only the base refresh runs; with one, the current operator listener
        // is copied over before bindAd is re-read.
        if (presenter != null) {
            presenter.eventListener = adOperatorListener;
            presenter.onBindData(bindAd);
        }
    }

    @Override
    public final void setDisplayStatus(AdDisplayStatus dis) {
        super.setDisplayStatus(dis);
    }

    @Override
    public final void initViews(View parent) {
        this.rootView = parent;
        videoView = (FixedTextureVideoView) parent
                .findViewById(R.id.splash_ad_video);
        skipProgress = (CircleProgressView) parent
                .findViewById(R.id.video_ad_skip);
        tipsLayout = (RelativeLayout) parent
                .findViewById(R.id.splash_ad_video_tips_layout);
        volumeIcon = (ImageView) parent.findViewById(R.id.tv_volume);
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_splash_video_fs;
    }

    @Override
    public final void setListeners() {
        if (skipProgress != null)
            skipProgress.setOnClickListener(this);
        if (volumeIcon != null)
            volumeIcon.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        int i = v.getId();
        // Any of the four skip ids triggers onOperate(3, bindAd), though setListeners here
        // registers only the skip progress and the volume icon.
        if (i == R.id.webview_ad_skip ||
                i == R.id.splash_ad_image_skip ||
                i == R.id.splash_ad_gif_skip ||
                i == R.id.video_ad_skip) {
            if (adOperatorListener != null)
                adOperatorListener.onOperate(3, bindAd);
        } else if (i == R.id.tv_volume) {// 视频广告静音操作
            // Mute taps go to the template, which holds the volume icon; with no template the tap
            // is dropped.
            if (presenter != null)
                presenter.onClick(v);
        } else {
            super.onClick(v);
        }
    }
}
