/*
 * Binds a PolicyPage to its layout. The constructor fills the title and policy text fields and
 * sends taps on the title-bar image to back(). unbind clears those fields and the listener, and it
 * works only once, because a second call throws.
 */
package com.melratec.game.main.page.about;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;

public class PolicyPage_ViewBinding implements Unbinder {
    private PolicyPage target;

    public PolicyPage_ViewBinding(final PolicyPage page, View view) {
        target = page;
        page.mTitlebar = Utils.findRequiredViewAsType(view, R.id.titlebar_text, "field 'mTitlebar'", TextView.class);
        page.mPolicyTextView = Utils.findRequiredViewAsType(view, R.id.tv_policy, "field 'mPolicyTextView'", TextView.class);
        // Each findRequired lookup throws if that id is missing from the view tree.
        View view2 = Utils.findRequiredView(view, R.id.title_bar_img, "method 'back'");
        clickTarget = view2;

        // The debouncing listener ignores repeated taps that arrive in quick succession.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                page.back();
            }
        });
    }

    @Override
    public final void unbind() {
        PolicyPage policyPage = target;
        if (policyPage == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;
            policyPage.mTitlebar = null;
            policyPage.mPolicyTextView = null;
            clickTarget.setOnClickListener(null);
            clickTarget = null;
        }
    }

    /**
     * The tapped image view is kept so that unbind can remove its click listener.
     */
    private View clickTarget;
}
