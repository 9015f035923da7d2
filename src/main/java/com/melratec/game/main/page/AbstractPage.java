/*
 * Base for a routed screen whose layout is inflated on demand into a shared container and shown or
 * hidden as the router drives its lifecycle. The lazy view supplier inflates the layout, adds it
 * hidden to the container and binds annotated fields with ButterKnife. Tearing it down unbinds
 * those fields and removes the view again. onCreate forces inflation, onStart and onResume make
 * the view visible, onStop hides it and onDestroy detaches it. attach records a local enter time
 * and pushes the content below the status bar.
 */
package com.melratec.game.main.page;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alterel.security.util.LazySupplier;
import com.alterel.security.util.ScreenUtil;
import com.alterel.security.util.StatusBarUtil;
import com.alterel.security.util.ValueSource;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.router.Navigable;
import com.melratec.game.main.router.Screen;
import com.drarivik.log.AppLog;

import java.util.Calendar;

import org.cocos2dx.lib.R;

public abstract class AbstractPage implements Navigable {
    /**
     * Enter time in milliseconds shifted by the zone and daylight offsets; it is set on each
     * attach and stays 0 until then.
     */
    private long enterTime = 0;
    /**
     * Parent that receives the inflated view and the background; it may be null, as for a page
     * whose layout id is 0.
     */
    final ViewGroup container;
    /**
     * Holds the page view; its isValid result serves as isAttached, and create builds the view for
     * the supplier.
     */
    protected ValueSource<View> lazyView = new LazySupplier<View>() {
        // Set by inflateView and used in getDefaultValue to release the ButterKnife bindings.
        Unbinder unbinder;

        @Override
        public final View create() {
            return inflateView();
        }

        @Override
        public final View getDefaultValue() {
            if (isAttached()) {
                unbinder.unbind();
                container.removeView(lazyView.getValue());
            }
            return super.getDefaultValue();
        }

        private View inflateView() {
            AppLog.info("Router.Page", "inflate view. id=" + getLayoutId() + "(" + AbstractPage
                    .this.getClass().getSimpleName
                            () + ")");
            // A layout id of 0 means no view at all; this returns before the container is used, so
            // a null container is fine here.
            if (getLayoutId() == 0) {
                return null;
            }
            View v = null;
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // Inflation is attempted up to three times before giving up
            int retry = 3;
            // Only InflateException is retried; each failure decrements retry and the third
            // failure rethrows it wrapped, so v is set once the loop ends.
            while (v == null && retry > 0) {
                try {
                    v = inflater.inflate(getLayoutId(), container, false);
                } catch (InflateException e) {
                    if (--retry == 0) {
                        throw new RuntimeException("retry 3, still fail", e);
                    }
                }
            }
            // The view is added hidden, so inflating early in onCreate shows nothing until onStart
            // or onResume makes it visible.
            v.setVisibility(View.GONE);
            container.addView(v);
            // Binding after inflation lets subclass fields annotated for ButterKnife refer to
            // views inside v; the unbinder is kept for getDefaultValue.
            unbinder = ButterKnife.bind(AbstractPage.this, v);
            return v;
        }
    };

    protected AbstractPage(ViewGroup container) {
        this.container = container;
    }

    protected abstract int getLayoutId();

    /**
     * Starts true, is cleared by onResume and is set again by onPause.
     */
    protected boolean paused = true;

    @Override
    public final boolean isAttached() {
        return lazyView.isValid();
    }

    /**
     * Sets the container background, then sets the view's top margin to the status bar height when
     * immersive, or to 0 otherwise; the margin only changes when the view exists and its layout
     * params carry margins.
     */
    public void applyBackground(final boolean immersive, Drawable background) {
        if (container != null) {
            container.setBackground(background);
        }

        final View view = lazyView.getValue();
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            int statusHeight = (immersive) ? ScreenUtil.getStatusBarHeight(MelraTecApplication
                    .getInstance()) : 0;
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view
                    .getLayoutParams();
            marginParams.topMargin = statusHeight;
            // Setting the params back requests a new layout so the changed margin takes effect.
            view.setLayoutParams(marginParams);
        }
    }

    public void onCreate() {
        AppLog.info("Router.Page", "onCreate. (" + getClass().getSimpleName() + ")");
        // Reading the value inflates the view and adds it hidden to the container; this is skipped
        // if a view already exists.
        if (!lazyView.isValid()) {
            lazyView.getValue();
        }
    }

    public void onStart() {
        AppLog.info("Router.Page", "onStart. (" + getClass().getSimpleName() + ")");
        if (lazyView.isValid()) {
            lazyView.getValue().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void attach(Screen screen) {
        AppLog.info("Router.Page", "onEnter. (" + getClass().getSimpleName() + ") data=" +
                screen);
        // Enter time as local wall-clock millis
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        final long now = calendar.getTimeInMillis();
        // Example: in a zone at UTC+8 with no daylight saving, 28,800,000 ms are added to the UTC
        // millis.
        enterTime = now + (zoneOffset + dstOffset);
        // On KitKat and later the page is treated as immersive: its content is pushed below the
        // status bar and the container gets the dark main color.
        if (StatusBarUtil.isKitKatOrAbove()) {
            applyBackground(true, new ColorDrawable(MelraTecApplication.getInstance().
                    getResources().getColor(R.color.qugame_main_color_dark)));
        }
    }

    @Override
    public void onLeave() {
        AppLog.info("Router.Page", "onLeave. (" + getClass().getSimpleName() + ")");
    }

    @Override
    public void onRelease() {
        AppLog.info("Router.Page", getClass().getSimpleName() + ".onRelease");
    }

    public void onPause() {
        AppLog.info("Router.Page", "onPause. (" + getClass().getSimpleName() + ")");
        paused = true;
    }

    public void onResume() {
        AppLog.info("Router.Page", "onResume. (" + getClass().getSimpleName() + ")");
        if (lazyView.isValid()) {
            lazyView.getValue().setVisibility(View.VISIBLE);
        }
        paused = false;
    }

    public void onStop() {
        AppLog.info("Router.Page", "onStop. (" + getClass().getSimpleName() + ")");
        if (lazyView.isValid()) {
            lazyView.getValue().setVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        AppLog.info("Router.Page", "onDestroy. (" + getClass().getSimpleName() + ")");
        if (lazyView.isValid()) {
            // Called for its side effect, which unbinds the view and removes it from the
            // container.
            lazyView.getDefaultValue();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("Router.Page", getClass().getSimpleName() + ".onActivityResult(requestCode=" +
                "" + requestCode + ", resultCode=" + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[]
            permissions, int[] grantResults) {
    }

    /**
     * May inflate the view on this call; it returns null for a layout id of 0.
     */
    public final View getView() {
        return lazyView.getValue();
    }

    /**
     * The default lets the back press through; PagePresenter.onBackPressed hands this value to the
     * router.
     */
    public boolean isBackIntercepted() {
        return false;
    }
}
