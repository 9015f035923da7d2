/*
 * ButterKnife binder for RulesPage. The constructor finds the title text and the back image in the
 * given view and assigns them to the page, throwing if either is missing or has the wrong type;
 * unbind clears them again.
 */
package com.melratec.game.main.page.rules;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;

public class RulesPage_ViewBinding implements Unbinder {
    private RulesPage target;

    public RulesPage_ViewBinding(RulesPage rulesPage, View view) {
        this.target = rulesPage;
        rulesPage.titleTextView = Utils.findRequiredViewAsType(view, R.id.titlebar_text, "field 'titleTextView'", TextView.class);
        rulesPage.mBack = Utils.findRequiredViewAsType(view, R.id.title_bar_img, "field 'mBack'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    public final void unbind() {
        RulesPage rulesPage = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (rulesPage == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        rulesPage.titleTextView = null;
        rulesPage.mBack = null;
    }
}
