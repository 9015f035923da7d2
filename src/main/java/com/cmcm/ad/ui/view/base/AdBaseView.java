/*
 * Base RelativeLayout for one ad item. The constructor inflates the subclass layout from
 * getChildLayout and passes its root to initViews. bind(ad) stores the ad and clears listeners
 * across the whole view tree. It then runs prepare and bindData, reinstalls this view as click and
 * touch listener on every descendant, and calls setListeners last. A click hands the ad its
 * onAdClick, sends one show-report event, and passes operation 0 to the AdOperatorListener.
 * Detaching from the window calls unShow on the bound ad.
 */
package com.cmcm.ad.ui.view.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.dataProvider.adlogic.model.DelegatingNativeAd;
import com.cmcm.ad.data.preload.AdMainLogic;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdOperatorListener;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.engine.ad.view.AdResPrepareListener;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.report2.ShowReporter;
import com.cmcm.ad.ui.view.widget.CycleViewPager;
import com.cmcm.ad.widget.LayoutInflaterInstaller;

/**
 * 广告展示item基类
 */
public abstract class AdBaseView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, AdRenderer {

    /**
     * 广告对象
     */
    protected AdItem bindAd;

    /**
     * Receives onOperate(0, ad) from onClick and onOperate(1, ad) from the popup menu listener;
     * while null, clicks are still reported but not forwarded.
     */
    protected AdOperatorListener adOperatorListener;

    public AdResPrepareListener adResPrepareListener;

    public AdBaseView(Context context) {
            // inflateLayout runs inside the super constructor, so subclass initViews and
            // getChildLayout execute before subclass field initializers; fields assigned in
            // initViews must not have initializers, or those would overwrite them.
            super(context, null, 0);
            inflateLayout(context);
    }

    protected void inflateLayout(Context context) {
        View fView = null;
        try {
            // The layout is inflated with a null root, so addView below gives it this
            // RelativeLayout's default layout params.
            fView = LayoutInflaterInstaller.install(context, getClass().getClassLoader()).inflate(getChildLayout(), null);
        } catch (Throwable t) {
            try {
                // A second identical attempt is made once; a failure there is only printed.
                fView = LayoutInflaterInstaller.install(context, getClass().getClassLoader()).inflate(getChildLayout(), null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // When both attempts fail, for example with the layout id 0 that AppAdView returns,
        // nothing is added and initViews is never called, so subclass view fields stay null.
        if (fView == null) {
            return;
        }
        addView(fView);
        initViews(fView);
    }


    @Override
    public void destroy() {

    }

    @Override
    public final void bind(final AdItem ad) {
        this.bindAd = ad;
        // 清除之前的绑定
        clearClickListeners(AdBaseView.this);
        prepare();
        bindData(bindAd);
        // 加点击事件的最后加
        bindClickListeners(AdBaseView.this, AdBaseView.this, AdBaseView.this);
        // Runs after the generic listeners are installed so that subclass listeners on specific
        // children replace them.
        setListeners();
    }

    /**
     * 获取绑定的ad
     *
     * @return 绑定的ad
     */
    public AdItem getBindAd() {
        return bindAd;
    }

    @Override
    public void setAdOperatorListener(AdOperatorListener listener) {
        this.adOperatorListener = listener;
    }

    public AdOperatorListener getAdOperatorListener() {
        return adOperatorListener;
    }

    @Override
    public void setAdResPrepareListener(AdResPrepareListener listener) {
        this.adResPrepareListener = listener;
    }

    public AdResPrepareListener getAdResPrepareListener() {
        return adResPrepareListener;
    }

    @Override
    public View getView() {
        return this;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.i("AdBaseView", "onAttachedToWindow:" + getClass().getName());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.i("AdBaseView", "onDetachedFromWindow:" + getClass().getName());
        if (bindAd != null) {
            LogUtil.i("AdBaseView", "unregist ad view:"+ bindAd.getId());
            // Called on every detach while bindAd is kept, so reattaching does not call bindView
            // again until refresh runs.
            bindAd.unShow();
        }
    }

    /**
     * No-op here, like hide and destroy; AppAdView overrides them to drive its style handler.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void refresh() {
        if (bindAd != null) {
            bindAd.bindView(this);
        }
        // Rebinds this view to the ad, then sends event 3.
        reportEvent(3);
    }

    public View getTipView() {
        return null;
    }

    /**
     * 上报事件
     */
    protected final void reportEvent(final int eventId) {
        if (bindAd == null) {
            return;
        }
        ShowReporter adReporter = AdReporterManager.getInstance().getAdReporter();
        // With no reporter registered, events are silently dropped.
        if (adReporter == null) {
            return;
        }
        com.cmcm.ad.data.b.model.AdItem reportedAd = null;
        if (bindAd instanceof com.cmcm.ad.data.b.model.AdItem) {
            reportedAd = (com.cmcm.ad.data.b.model.AdItem) bindAd;
        }
        String adtag = bindAd.getPosId();
        int adtype = bindAd.getAdType();
        // Material type is 1 by default and 2 when the icon URL ends in "gif", e.g. "x/a.gif"
        // gives 2 and "x/a.png" gives 1.
        int matType = 1;
        String matUrl = bindAd.getIconUrl();
        if (!TextUtils.isEmpty(matUrl) && matUrl.endsWith("gif")) {
            matType = 2;
        }
        int isCache = 0;
        // This applies only to event 4 on a reportable ad. The report state is read before
        // markReportFailed, so the value sent is the state before marking. Every other event sends
        // 0.
        if (reportedAd != null && eventId == 4) {
            isCache = reportedAd.getReportState();
            reportedAd.markReportFailed();
        }
        adReporter.recordShow(adtag, adtype, matType, eventId, bindAd, isCache);
    }

    public final void bindClickListeners(View target, View.OnClickListener clickListener, View.OnTouchListener touchListener) {
        // The check repeats at every level, but it only ever stops the walk at the root call,
        // because bindAd is the same for the whole tree.
        if (bindAd == null || bindAd instanceof DelegatingNativeAd) {
            return;
        }
        // A CycleViewPager and its whole subtree keep their own listeners and are not walked.
        if (target instanceof CycleViewPager) {
            return;
        }
        target.setOnClickListener(clickListener);
        target.setOnTouchListener(touchListener);
        if (target instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) target;
            for (int i = 0; i < vg.getChildCount(); i++) {
                bindClickListeners(vg.getChildAt(i), clickListener, touchListener);
            }
        }
    }

    private void clearClickListeners(View target) {
        target.setOnClickListener(null);
        // Besides dropping listeners, each view is made non-clickable; setOnClickListener in
        // bindClickListeners makes it clickable again.
        target.setClickable(false);
        target.setOnTouchListener(null);
        if (target instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) target;
            for (int i = 0; i < vg.getChildCount(); i++) {
                clearClickListeners(vg.getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(final View v) {
        AdMainLogic.logEvent("AdMainLogic", "", "AdBaseView onClick", "mAd = ", bindAd + "");
        // The ad handles the click before the view reports it.
        if (bindAd != null) {
            bindAd.onAdClick((Object) null);
        }

        boolean btnIsDowlnoadButton = false;
        Object tag = v.getTag();
        if (tag != null && tag instanceof String) {
            final String tagStr = (String) tag;
            // The download button is recognised by its tag equal to the download string resource,
            // which AppAdView.setDownloadTag sets; each click sends exactly one of event 5 or
            // event 4.
            btnIsDowlnoadButton = getResources().getString(R.string.download_download).equals(tagStr);
            if (btnIsDowlnoadButton) {
                reportEvent(5);
            }
        }
        if (!btnIsDowlnoadButton) {
            reportEvent(4);
        }
        final AdOperatorListener operatorListener = getAdOperatorListener();
        if (operatorListener != null) {
            getView();
            // Operation 0 is sent for ad clicks; the popup menu's ignore button sends 1.
            operatorListener.onOperate(0, bindAd);
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the click listener still fires.
        return false;
    }

    /**
     * 初始化view
     *
     * @param baseView 父view
     */
    public abstract void initViews(final View baseView);

    /**
     * bind ad
     *
     * @param ad 需要绑定的广告
     */
    public abstract void bindData(final AdItem ad);

    /**
     * prepare ad
     */
    public abstract void prepare();

    /**
     * 绑定事件
     */
    public abstract void setListeners();

    /**
     * 获取子类对应的布局文件layoutId
     *
     * @return layoutId
     */
    public abstract int getChildLayout();

}
