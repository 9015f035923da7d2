/*
 * A circular ad view with a red dot and a pop-up tip bubble. The layout is inflated straight into
 * this view, and initViews then finds the dot and the count text. getTipView builds a text bubble
 * once, fills it with the bound ad's id and schedules it to hide after 10 seconds. Clicks on the
 * view or on the bubble run the base click handling and then hide a visible bubble.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.util.DensityUtils;
import com.cmcm.ad.ui.util.DisplayUtils;
import com.cmcm.ad.ui.view.base.AppAdView;
import com.cmcm.ad.widget.LayoutInflaterInstaller;

public final class CircleAdView extends AppAdView {
    private TextView tipView;
    private ImageView redDot;
    private TextView tipCountText;
    private Runnable hideTipTask;

    public CircleAdView(Context context) {
        super(context);
    }

    @Override
    protected final void inflateLayout(Context c) {
        // Inflation is tried twice through the installed inflater; if both fail the trace is
        // printed and initViews still runs on whatever children exist, so lookups may yield null.
        try {
            LayoutInflaterInstaller.install(c, this.getClass().getClassLoader()).inflate(getChildLayout(), this);
        } catch (Throwable t) {
            try {
                LayoutInflaterInstaller.install(c, this.getClass().getClassLoader()).inflate(getChildLayout(), this);
            } catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
        initViews(this);
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_circle_view;
    }

    @Override
    public final void initViews(View parent) {
        super.initViews(parent);
        // Searched on this view rather than on parent; the two are the same when called from
        // inflateLayout.
        redDot = (ImageView) findViewById(R.id.iv_ad_read_dot);
        tipCountText = (TextView) findViewById(R.id.tv_ad_tip_count);
        if (redDot != null) {
            redDot.setBackgroundResource(R.drawable.in_push_btn_reddot);
        }
    }

    @Override
    public final void bindData(AdItem dataBindder) {
        super.bindData(dataBindder);

    }

    @Override
    public final void prepare() {
        super.prepare();
    }

    @Override
    public final void setListeners() {
    }

    @Override
    public final void setDisplayStatus(AdDisplayStatus status) {
        super.setDisplayStatus(status);
    }

    @Override
    public final View getTipView() {
        String tipText = getTip();
        // No bound ad or an empty id means no bubble, and the caller gets null.
        if (TextUtils.isEmpty(tipText)) {
            return null;
        }

        // The bubble is created and styled only on first use and then reused, so later calls only
        // update text, visibility and timing.
        if (tipView == null) {
            tipView = new TextView(getContext());
            tipView.setBackgroundResource(R.drawable.gift_box_tips_bkg);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tipView.setTextColor(Color.parseColor("#333333"));
            tipView.setSingleLine();
            tipView.setEllipsize(TextUtils.TruncateAt.END);

            int padding10 = DensityUtils.dpToPx(getContext(), 10);
            tipView.setPadding(padding10,
                    tipView.getPaddingTop(),
                    padding10,
                    tipView.getPaddingBottom());

            // A screen width of 0 skips the cap; otherwise the bubble is limited to half the
            // screen less 16 dp, e.g. 540 px less 16 dp on a 1080 px screen.
            int width = DisplayUtils.getScreenWidth();
            if (width != 0) {
                tipView.setMaxWidth(width/2 - DensityUtils.dpToPx(getContext(), 16));
            }
        }

        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tipText);
        // Clicks on the bubble go through this view's onClick, which hides it after the base
        // handling.
        bindClickListeners(tipView, this, this);
        // Each call removes the previous hide task before posting a new one, so only the latest
        // one hides the tip when its time is up.
        if (hideTipTask != null) {
            tipView.removeCallbacks(hideTipTask);
        }
        hideTipTask = new Runnable() {
            @Override
            public void run() {
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                }
            }
        };
        // 10000 ms: the bubble hides itself 10 seconds after the most recent call.
        tipView.postDelayed(hideTipTask, 10000);

        return tipView;
    }

    /**
     * The tip text is the bound ad's id, or empty when nothing is bound.
     */
    private String getTip(){
        if(bindAd != null){
            return  bindAd.getId();
        }
        return "";
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);

        // Any click routed here, from the view or the bubble, dismisses a visible tip.
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

}
