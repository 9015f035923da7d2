/*
 * Shows one splash ad as a video, a web page, a GIF or a single image, chosen by the ad's
 * impression type. initViews finds the four container layouts and their child views, then hides
 * every container. bindData makes the matching container visible, builds the matching template
 * from that container's views and binds the ad, relaying prepare results to adResPrepareListener.
 * refresh passes the operator listener and the bound ad to the template, and onClick handles the
 * skip and mute taps. The four size and resolution setters at the end store their values in
 * fields.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.ui.endcard.AdTemplate;
import com.cmcm.ad.ui.endcard.GifTemplate;
import com.cmcm.ad.ui.endcard.ImageTemplate;
import com.cmcm.ad.ui.endcard.VideoTemplate;
import com.cmcm.ad.ui.endcard.WebTemplate;
import com.cmcm.ad.ui.view.base.AppAdView;
import com.cmcm.ad.ui.view.callback.AdViewListener;
import com.cmcm.ad.ui.view.widget.CircleProgressView;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;
import com.cmcm.ad.ui.view.widget.GifImageView;
import com.cmcm.ad.webview.BaseWebView;

/**
 * 广告页-媒体广广告（单图、GIF、网页等）
 */
public final class SplashAdView extends AppAdView {
    // 网页广告相关
    private RelativeLayout webLayout;
    private BaseWebView webView;
    /**
     * A TextView, unlike the other three skip controls, which are CircleProgressView, yet all four
     * share one click path in onClick.
     */
    private TextView webSkip;

    // 单图广告相关
    private RelativeLayout imageLayout;
    private ImageView imageView;
    private CircleProgressView imageSkip;

    // GIF广告相关
    private RelativeLayout gifLayout;
    private GifImageView gifImage;
    private CircleProgressView gifSkip;

    // 视频广告相关
    private FixedTextureVideoView videoView;
    private CircleProgressView videoSkip;
    private RelativeLayout tipsLayout;
    private ImageView volumeIcon;
    private RelativeLayout videoLayout;

    /**
     * Assigned on every bindData call, because each branch, including the default one, builds a
     * template; refresh and the mute click depend on bindData having run first.
     */
    private AdTemplate presenter;

    public SplashAdView(Context context) {
        super(context);
    }

    @Override
    public final void bindData(AdItem ad) {
        // The type is read from the inherited bindAd, not from the ad parameter, so bindAd must
        // already hold the ad when this runs.
        int type = bindAd.getImpressions();
        // For example, type 4 shows the video container and builds a VideoTemplate, type 5 the web
        // container, type 3 the GIF container, and any other value, such as 0 or 1, falls through
        // to the single-image branch.
        if (type == 4) {// 视频广告
            if (this.videoLayout != null) {
                this.videoLayout.setVisibility(VISIBLE);
            }
            VideoTemplate videoTemplate = new VideoTemplate();
            videoTemplate.muteButton = this.volumeIcon;
            videoTemplate.progressView = this.videoSkip;
            videoTemplate.setVideoView(this.videoView);
            videoTemplate.overlayLayout = this.tipsLayout;
            presenter = videoTemplate;
        } else if (type == 5) {// 网页广告
            if (this.webLayout != null) {
                this.webLayout.setVisibility(VISIBLE);
            }
            WebTemplate webTemplate = new WebTemplate();
            webTemplate.webView = this.webView;
            presenter = webTemplate;
        } else if (type == 3) {// GIF动图
            if (this.gifLayout != null) {
                this.gifLayout.setVisibility(VISIBLE);
            }
            GifTemplate gifTemplate = new GifTemplate();
            // Only the GIF and image templates receive this view as their AdRenderer. The video
            // and web templates get only their views.
            gifTemplate.setAdWidget((AdRenderer) this);
            gifTemplate.gifView = this.gifImage;
            gifTemplate.progressView = this.gifSkip;
            presenter = gifTemplate;
        } else {// 默认是单图广告或缺省类型
            if (this.imageLayout != null) {
                this.imageLayout.setVisibility(VISIBLE);
            }
            ImageTemplate imageTemplate = new ImageTemplate();
            imageTemplate.setAdWidget((AdRenderer) this);
            imageTemplate.imageView = this.imageView;
            imageTemplate.progressView = this.imageSkip;
            presenter = imageTemplate;
        }

        // Prepare results are relayed to adResPrepareListener, which is checked when each result
        // arrives, so a listener set after binding still receives them.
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

    @Override
    public final void refresh() {
        super.refresh();
        // The operator listener is copied on each refresh before the template re-reads bindAd, so
        // it always uses the current listener.
        presenter.eventListener = adOperatorListener;
        presenter.onBindData(bindAd);
    }

    @Override
    public final void setDisplayStatus(AdDisplayStatus dis) {
        super.setDisplayStatus(dis);
    }

    @Override
    public final void initViews(View parent) {
        webLayout = (RelativeLayout) parent.findViewById(R.id.splash_ad_webview_layout);
        imageLayout = (RelativeLayout) parent.findViewById(R.id.splash_ad_image_layout);
        gifLayout = (RelativeLayout) parent.findViewById(R.id.splash_ad_gif_layout);
        videoLayout = (RelativeLayout) parent.findViewById(R.id.splash_ad_video_layout);

        webView = (BaseWebView) parent.findViewById(R.id.splash_ad_webview);
        webSkip = (TextView) parent.findViewById(R.id.webview_ad_skip);

        imageView = (ImageView) parent.findViewById(R.id.splash_ad_image);
        imageSkip = (CircleProgressView) parent.findViewById(R.id.splash_ad_image_skip);

        gifImage = (GifImageView) parent.findViewById(R.id.splash_ad_gif_image);
        gifSkip = (CircleProgressView) parent.findViewById(R.id.splash_ad_gif_skip);

        videoView = (FixedTextureVideoView) parent.findViewById(R.id.splash_ad_video);
        videoSkip = (CircleProgressView) parent.findViewById(R.id.video_ad_skip);
        tipsLayout = (RelativeLayout) parent.findViewById(R.id.splash_ad_video_tips_layout);
        volumeIcon = (ImageView) parent.findViewById(R.id.tv_volume);

        // 初始化的时候全部不展示
        webLayout.setVisibility(INVISIBLE);
        imageLayout.setVisibility(INVISIBLE);
        gifLayout.setVisibility(INVISIBLE);
        videoLayout.setVisibility(INVISIBLE);
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_splash;
    }

    @Override
    public final void setListeners() {
        if (webSkip != null)
            webSkip.setOnClickListener(this);
        if (imageSkip != null)
            imageSkip.setOnClickListener(this);
        if (gifSkip != null)
            gifSkip.setOnClickListener(this);
        if (videoSkip != null)
            videoSkip.setOnClickListener(this);
        if (volumeIcon != null)
            volumeIcon.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        int i = v.getId();
        // All four skip controls share one action: they tell the operator listener with code 3 and
        // then call reportEvent(6). The report runs even when no operator listener is set.
        if (i == R.id.webview_ad_skip || i == R.id.splash_ad_image_skip
                || i == R.id.splash_ad_gif_skip || i == R.id.video_ad_skip) {
            if (adOperatorListener != null)
                adOperatorListener.onOperate(3, bindAd);
            reportEvent(6);
        } else if (i == R.id.tv_volume) {// 视频广告静音操作
            // The tap goes to the template, which holds volumeIcon as its mute button only when
            // the VideoTemplate branch was taken.
            presenter.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    private int adImgHeight;

    public final void setAdImgHeight(int adImgHeight) {
        this.adImgHeight = adImgHeight;
    }

    private String bitmapResolution;

    public final void setBitmapResolution(String bitmapResolution) {
        this.bitmapResolution = bitmapResolution;
    }

    private int adBannerHeight;

    public final void setAdBannerHeight(int adBannerHeight) {
        this.adBannerHeight = adBannerHeight;
    }

    private int adImgWidth;

    public final void setAdImgWidth(int adImgWidth) {
        this.adImgWidth = adImgWidth;
    }
}
