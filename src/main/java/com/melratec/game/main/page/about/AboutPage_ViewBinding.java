/*
 * Connects AboutPage to its layout. The constructor fills the page's view fields from a source
 * view and sends debounced taps on the icon to AboutPage.onClick. unbind clears those fields and
 * that listener. Every lookup is required, so a layout without any of these ids fails at
 * construction, with the description string naming the field.
 */
package com.melratec.game.main.page.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;

public class AboutPage_ViewBinding implements Unbinder {
    private AboutPage target;
    /**
     * Kept only so unbind can detach the click listener it set.
     */
    private View aboutIconView;

    public AboutPage_ViewBinding(final AboutPage target, View source) {
        this.target = target;
        target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'mTvVersion'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.about_icon, "field 'mImageview' and method 'onClick'");
        target.mImageview = Utils.castView(view, R.id.about_icon, "field 'mImageview'", ImageView.class);
        aboutIconView = view;
        // Taps pass through Butter Knife's debouncing listener, so very rapid taps can be dropped
        // before they reach the page's tap counter.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick();
            }
        });
        target.mAboutap = Utils.findRequiredViewAsType(source, R.id.about_ap, "field 'mAboutap'", TextView.class);
        target.mPolicyTextView = Utils.findRequiredViewAsType(source, R.id.policy_tv, "field " +
                "'mPolicyTextView'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'mTitle'", TextView.class);
        target.mBack = Utils.findRequiredViewAsType(source, R.id.title_bar_img, "field 'mBack'", ImageView.class);
        target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_main_layout, "field 'mRelativeLayout'", RelativeLayout.class);
    }

    @Override
    public final void unbind() {
        AboutPage target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the page fields are nulled, so a repeated call throws at
        // the check above.
        this.target = null;
        target.mTvVersion = null;
        target.mImageview = null;
        target.mAboutap = null;
        target.mPolicyTextView = null;
        target.mTitle = null;
        target.mBack = null;
        target.mRelativeLayout = null;
        aboutIconView.setOnClickListener(null);
        aboutIconView = null;
    }
}
