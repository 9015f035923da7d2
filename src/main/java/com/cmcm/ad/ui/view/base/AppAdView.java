/*
 * Renders an app-style ad. bindData fills the name, description, icon and ad tag from the bound
 * ad, then picks a display style from the ad's impressions value and shows the matching container.
 * The ignore button reports event 6 and toggles a popup menu that is built on first use. Mute and
 * replay clicks, show/hide, refresh and destroy are delegated to the current style handler. The
 * lastAd reference skips re-rendering when the same ad object is bound again.
 */
package com.cmcm.ad.ui.view.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.adprocessor.AdStyle;
import com.cmcm.ad.ui.adprocessor.GifStyle;
import com.cmcm.ad.ui.adprocessor.ImageStyle;
import com.cmcm.ad.ui.adprocessor.VideoStyle;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.util.AdIconUtils;
import com.cmcm.ad.ui.util.DensityUtils;
import com.cmcm.ad.data.dataProvider.adlogic.device.AdUtils;
import com.cmcm.ad.ui.view.widget.GifImageView;
import com.cmcm.ad.utils.rom.DeviceUtils;
import com.cmcm.ad.widget.FocusablePopupWindow;

public class AppAdView extends AdBaseView {

    protected TextView appNameView;
    protected TextView appDescView;
    protected AsyncImageView appIconView;
    protected Button downloadButton;
    protected ImageView adTagView; //广告标志
    protected ImageView ignoreView; //忽略按钮
    /**
     * Package-private so AppAdViewMenuListener can dismiss it. It is built on the first ignore
     * click and reused after that. If the menu layout has no R.id.ignore it stays null, and the
     * next click tries to build it again.
     */
    FocusablePopupWindow menuPopup;
    private ImageView appBgView; //图片广告位
    protected GifImageView bigGifView; //gif动画
    //video
    private RelativeLayout videoAdLayout, gifAdLayout, imageAdLayout;
    protected RelativeLayout videoLayout; //视频View
    protected AsyncImageView videoBgView; //视频封面图片

    //小喇叭
    protected ImageView muteView;
    protected LinearLayout replayLayout; //重播布局
    protected ImageView replayView; //重播

    /**
     * Last ad object bindData rendered, compared by reference; destroy clears it so the next bind
     * renders again.
     */
    protected AdItem lastAd;
    /**
     * Replaced each time setupStyle runs; null until the first bindData, which is why show, hide,
     * refresh and destroy check it.
     */
    protected AdStyle styleHandler;


    public AppAdView(Context context) {
        super(context);
    }

    @Override
    public void prepare() {

    }

    @Override
    public int getChildLayout() {
        // Returning 0 makes both inflation attempts in the base class fail, so unless a subclass
        // overrides this, initViews never runs.
        return 0;
    }

    @Override
    public void initViews(View baseView) {
        appNameView = (TextView) baseView.findViewById(R.id.app_name);
        appDescView = (TextView) baseView.findViewById(R.id.app_desc);
        appIconView = (AsyncImageView) baseView.findViewById(R.id.app_s_icon);
        downloadButton = (Button) baseView.findViewById(R.id.btn_download);
        adTagView = (ImageView) baseView.findViewById(R.id.cm_ad_tag);
        ignoreView = (ImageView) baseView.findViewById(R.id.ignored);
        imageAdLayout = (RelativeLayout) baseView.findViewById(R.id.image_ad_layout);
        gifAdLayout = (RelativeLayout) baseView.findViewById(R.id.gif_ad_layout);
        videoAdLayout = (RelativeLayout) baseView.findViewById(R.id.video_ad_layout);
        videoLayout = (RelativeLayout) baseView.findViewById(R.id.video_layout);
        videoBgView = (AsyncImageView) baseView.findViewById(R.id.video_ad_bg);
        muteView = (ImageView) baseView.findViewById(R.id.mute);

        appBgView = (ImageView) baseView.findViewById(R.id.app_bg);
        bigGifView = (GifImageView) baseView.findViewById(R.id.app_big_gif_icon);
        replayLayout = (LinearLayout) baseView.findViewById(R.id.ll_adsdk_video_ad_replay);
        replayView = (ImageView) baseView.findViewById(R.id.iv_adsdk_video_ad_replay);
    }

    @Override
    public void setListeners() {
        if (ignoreView != null) {
            ignoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent on every ignore click, including the click that closes an open menu.
                    reportEvent(6);
                    if (menuPopup == null) {
                        // The menu is inflated through the SDK app context from AdSdkCore rather
                        // than this view's context.
                        final LayoutInflater inflater = (LayoutInflater) AdSdkCore.getInstance()
                                .getAppInfo()
                                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View view = inflater.inflate(getMenuLayout(), null);
                        if (view != null) {
                            final Button igoreButton = (Button) view.findViewById(R.id.ignore);
                            if (igoreButton == null) {
                                menuPopup = null;
                            } else {
                                igoreButton.setText(getPopupIgoreText());
                                // The popup background depends on whether the device reports a
                                // smart bar.
                                if (DeviceUtils.hasSmartBar()) {
                                    view.setBackgroundResource(R.drawable.shape_round_corner);
                                } else {
                                    view.setBackgroundResource(R.drawable.menuicon_bkg);
                                }
                                view.findViewById(R.id.ignore).setOnClickListener(new AppAdViewMenuListener(AppAdView.this));
                                menuPopup = new FocusablePopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                            }
                        } else {
                            menuPopup = null;
                        }
                    }
                    // Each click toggles the popup: shown below the ignore button if hidden,
                    // dismissed if showing.
                    if (menuPopup != null && v != null) {
                        final Context ctx = v.getContext();
                        if (ctx != null) {
                            Activity activity = null;
                            if (ctx instanceof Activity) {
                                activity = (Activity) ctx;
                            }
                            // A non-Activity context is always allowed; an Activity that is
                            // finishing gets no popup, so no window is attached to a closing
                            // screen.
                            if (activity == null || !activity.isFinishing()) {
                                if (menuPopup.isShowing()) {
                                    menuPopup.dismiss();
                                } else {
                                    menuPopup.showAsDropDown(v, getMenuXOffest(), 0);
                                }
                            }
                        }
                    }
                }
            });
        }
        if (muteView != null) {
            muteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bind runs bindData, and therefore setupStyle, before setListeners, so
                    // styleHandler is already set when these listeners are created.
                    styleHandler.onClick(v);
                }
            });
        }
        if (replayView != null) {
            replayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The replay layout is passed instead of the tapped image because setupStyle
                    // gives VideoStyle that same layout as its closeButton.
                    styleHandler.onClick(replayLayout);
                }
            });
        }
    }

    protected int getMenuLayout(){
        return R.layout.menu_few_app_recommend_menu_layout;
    }

    protected CharSequence getPopupIgoreText(){
        return AdSdkCore.getInstance().getAppInfo().getContext()
                .getResources().getText(R.string.market_igore_update);
    }
    
    protected int getMenuXOffest(){
        // 8 dp turned into pixels, e.g. 16 px at a density of 2.0.
        return DensityUtils.dpToPx(AdSdkCore.getInstance().getAppInfo().getContext(), 8.0f);
    }

    @Override
    public void bindData(AdItem ad) {
        // A non-null ad identical to lastAd skips all field updates. The values are read from
        // bindAd, which bind has just set to the same ad.
        if (ad == null || ad != lastAd) {
            // 应用名称
            String appName = bindAd.getId();
            if (TextUtils.isEmpty(appName)) {
                AdUtils.setVisibilityIfChanged(appNameView, View.GONE);
            } else {
                if (appNameView != null) {
                    appNameView.setText(appName);
                    AdUtils.setVisibilityIfChanged(appNameView, View.VISIBLE);
                }
            }
            // 描述
            String desc = bindAd.getPackageName();
            if (TextUtils.isEmpty(desc)) {
                AdUtils.setVisibilityIfChanged(appDescView, View.GONE);
            } else {
                if (appDescView != null) {
                    appDescView.setText(desc);
                    AdUtils.setVisibilityIfChanged(appDescView, View.VISIBLE);
                }
            }
            // 应用Icon
            String icon = bindAd.getImageUrl();
            if (appIconView != null) {
                if (!TextUtils.isEmpty(icon)) {
                    // The placeholder is set first so the previous ad's icon is replaced at once;
                    // with an empty URL only the placeholder is shown.
                    appIconView.setImageResource(R.drawable.market_subject_grid_default);
                    appIconView.setImageUrl(icon);
                } else {
                    appIconView.setImageResource(R.drawable.market_subject_grid_default);
                }
            }
            // 广告标志
            if (adTagView != null) {
                adTagView.setImageResource(AdIconUtils.getAdIconRes(ad));
            }
            // download
            setDownloadTag();
            setupStyle();
            // Updated only after all the steps above, so if any of them throws, the next bind with
            // this ad renders again.
            lastAd = ad;
        }
    }

    @Override
    public void refresh(){
        // The base refresh rebinds the view and sends event 3; the style handler then rebinds the
        // same ad.
        super.refresh();
        if(styleHandler==null)return;
        styleHandler.bind(bindAd);
    }

    protected void setupStyle() {
        // Impressions 4 selects VideoStyle and 3 selects GifStyle; any other value, e.g. 0, falls
        // to ImageStyle.
        int type = bindAd.getImpressions();
        if (type == 4) {
            AdStyle style = new VideoStyle();
            VideoStyle videoStyle = (VideoStyle) style;
            videoStyle.muteButton = muteView;
            videoStyle.coverImage = videoBgView;
            videoStyle.container = videoLayout;
            videoStyle.closeButton = replayLayout;
            styleHandler = style;
            // The chosen container is made VISIBLE and the other two INVISIBLE. The inner image,
            // gif and cover views not used by this style are GONE.
            AdUtils.setVisibilityIfChanged(videoAdLayout, View.VISIBLE);
            AdUtils.setVisibilityIfChanged(imageAdLayout, View.INVISIBLE);
            AdUtils.setVisibilityIfChanged(gifAdLayout, View.INVISIBLE);
            AdUtils.setVisibilityIfChanged(appBgView, View.GONE);
            AdUtils.setVisibilityIfChanged(bigGifView, View.GONE);
            AdUtils.setVisibilityIfChanged(videoBgView, View.VISIBLE);
        } else {
            if (type == 3) {
                AdStyle style = new GifStyle();
                ((GifStyle) style).setGifView(bigGifView);
                styleHandler = style;
                AdUtils.setVisibilityIfChanged(gifAdLayout, View.VISIBLE);
                AdUtils.setVisibilityIfChanged(imageAdLayout, View.INVISIBLE);
                AdUtils.setVisibilityIfChanged(videoAdLayout, View.INVISIBLE);
                AdUtils.setVisibilityIfChanged(appBgView, View.GONE);
                AdUtils.setVisibilityIfChanged(bigGifView, View.VISIBLE);
                AdUtils.setVisibilityIfChanged(videoBgView, View.GONE);
            }
            else {
                //图片广告
                AdStyle style = new ImageStyle();
                ((ImageStyle) style).imageView = appBgView;
                styleHandler = style;
                AdUtils.setVisibilityIfChanged(imageAdLayout, View.VISIBLE);
                AdUtils.setVisibilityIfChanged(videoAdLayout, View.INVISIBLE);
                AdUtils.setVisibilityIfChanged(gifAdLayout, View.INVISIBLE);
                AdUtils.setVisibilityIfChanged(appBgView, View.VISIBLE);
                AdUtils.setVisibilityIfChanged(bigGifView, View.GONE);
                AdUtils.setVisibilityIfChanged(videoBgView, View.GONE);
            }
        }
    }

    protected final void setDownloadTag() {
        if (downloadButton == null) {
            return;
        }
        // Uses the same localized resource string that AdBaseView.onClick compares against, so the
        // two must stay on one resource.
        downloadButton.setTag(getResources().getString(R.string.download_download));
    }

    @Override
    public void setDisplayStatus(AdDisplayStatus status) {
        if (status == null) {
            return;
        }
        // Any non-null status removes all padding; the status content itself is not read.
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void show() {
        if (styleHandler != null) {
            // Show and hide map to resume and pause of the current style.
            styleHandler.resume();
        }
    }

    @Override
    public void hide() {
        if (styleHandler != null) {
            styleHandler.pause();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing lastAd makes a later bind of the same ad object render again instead of being
        // skipped.
        if (lastAd != null) {
            lastAd = null;
        }
        if(styleHandler!=null)
        styleHandler.release();
    }

}
