package com.melratec.game.main.page.about;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;

/**
 * Privacy policy text page. Its views are bound by PolicyPage_ViewBinding; the back icon calls
 * back().
 */
public class PolicyPage extends AbstractPage {
    TextView mTitlebar;
    TextView mPolicyTextView;

    public PolicyPage(ViewGroup container) {
        super(container);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.policy_page_layout;
    }

    @Override
    public void attach(Screen screen) {
        super.attach(screen);
        mTitlebar.setText(R.string.game_private_policy);
        mPolicyTextView.setText(Html.fromHtml(mPolicyTextView.getContext().getString(R.string.game_about_policy)));
    }

    final void back() {
        Router.getInstance().goBack();
    }
}
