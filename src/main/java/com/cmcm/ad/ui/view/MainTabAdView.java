/*
 * An ad shown as a main-tab button icon. inflateLayout wraps the layout in a square RelativeLayout
 * sized in dp by screen width, adds it and runs only the base initViews. Each time the window
 * becomes visible, the view refreshes while autoPlay is set and restarts the GIF drawable when the
 * style handler is a GifStyle. setupStyle gives the handler a default tab icon. setListeners does
 * not call the base implementation and only reports operation 0 to the listener.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.adprocessor.GifStyle;
import com.cmcm.ad.ui.view.base.AppAdView;
import com.cmcm.ad.utils.ScreenUtils;
import com.cmcm.ad.widget.LayoutInflaterInstaller;

/**
 * 主tab按纽广告
 */
public final class MainTabAdView extends AppAdView {

    private final String playCountKey = "main_tab_ad_gif_playcount";
    private final String hostVerKey = "main_tab_ad_old_host_ver";

    // 不同的分辩率下显示不同的角标大小
    private final float bigSize = 46;
    private final float midSize = 44;
    private final float smallSize = 32;

    /**
     * Never changed in this class, so every switch to visible refreshes the ad.
     */
    private boolean autoPlay = true;

	public MainTabAdView(Context context) {
		super(context);
	}

	@Override
	public final int getChildLayout() {
		return R.layout.layout_ad_main_tab_view;
	}

	@Override
	public final void initViews(View parent) {
		super.initViews(parent);
	}

	@Override
	public final void bindData(AdItem dataBindder) {
		super.bindData(dataBindder);
	}

	@Override
	protected final void inflateLayout(Context c) {
        RelativeLayout rl = new RelativeLayout(c);
        Resources r = c.getResources();
        // Example: a 1080 px wide screen picks 46 dp, which is 138 px square at a density of 3.
        int viewWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.getViewDP(),
                r.getDisplayMetrics());
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(viewWH, viewWH);
        rl.setLayoutParams(rllp);
        // Adding the rule after setLayoutParams still applies, since rl holds this same params
        // object.
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);

        View v = null;
        try {
            // With rl as root, a standard inflate(resource, root) attaches the layout to rl and
            // returns rl, so the square wrapper is what gets added.
            v = LayoutInflaterInstaller.install(c, this.getClass().getClassLoader()).inflate(getChildLayout(), rl);
        } catch (Throwable t) {
            try {
                v = LayoutInflaterInstaller.install(c, this.getClass().getClassLoader()).inflate(getChildLayout(), rl);
            } catch (Throwable t2) {
                t2.printStackTrace();
            }

        }
        if (v == null) {
            return;
        }

        addView(v);
        // Calls the base initViews directly, bypassing this class's override.
        super.initViews(v);
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        // Only a switch to visible refreshes and restarts the GIF; other changes just pass through
        // to the base class.
        if(visibility == View.VISIBLE){
            if (autoPlay) {
                refresh();
            }
            // A failure while restarting the GIF is printed and does not block the base visibility
            // handling below.
            try {
                if(styleHandler instanceof GifStyle){
                    GifStyle gif = (GifStyle) styleHandler;
                    if(gif.gifDrawable != null){
                        gif.gifDrawable.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

	@Override
	public final void prepare() {
		super.prepare();
	}

	@Override
	public final void setListeners() {
        if (adOperatorListener != null) {
            // Operation code 0 with the bound ad; nothing happens without a listener.
            adOperatorListener.onOperate(0, bindAd);
        }
	}

    @Override
    protected final void setupStyle() {
        super.setupStyle();
        if (styleHandler != null) {
            styleHandler.setType(R.drawable.ad_main_tab_default_icon);
        }
    }

	@Override
	public final void setDisplayStatus(AdDisplayStatus status) {
		super.setDisplayStatus(status);
        if (status != null) {
            setHostVer(status);
            setPlayGifCount(status);
        }
	}

    private void setHostVer(AdDisplayStatus status) {
        Object[] datas = new Object[1];
        datas[0] = hostVerKey;
    }

    private void setPlayGifCount(AdDisplayStatus status) {
        Object[] datas = new Object[1];
        datas[0] = playCountKey;
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);

    }

    /**
     * Thresholds on pixel width: 1080 and above gives 46 dp, 720 to 1079 gives 44 dp, anything
     * narrower gives 32 dp; e.g. 800 px gives 44.
     */
    private float getViewDP() {
        float wVDP;
        int w = ScreenUtils.getScreenWidth();
        if (w >= 1080) {
            wVDP = this.bigSize;
        } else if (w >= 720) {
            wVDP = this.midSize;
        } else {
            wVDP = this.smallSize;
        }
        return wVDP;
    }

}
