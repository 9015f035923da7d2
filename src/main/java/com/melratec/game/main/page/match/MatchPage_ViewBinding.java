/*
 * Connects MatchPage's fields to the views in its layout and wires the cancel and retry buttons,
 * following the butterknife Unbinder contract. The constructor looks up each view by id in the
 * source view, and butterknife throws if a required view is missing or has the wrong type. It also
 * keeps the two clicked views so that unbind can detach their listeners. unbind clears every bound
 * field and both listeners and may be called only once; a second call throws
 * IllegalStateException.
 */
package com.melratec.game.main.page.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;
import com.melratec.game.widget.loading.AVLoadingIndicatorView;

import ks.cm.antivirus.common.ui.RoundImageView;

public class MatchPage_ViewBinding implements Unbinder {
    private MatchPage target;
    /**
     * The views that carry click listeners, kept so unbind can remove them.
     */
    private View view2;
    private View view3;

    public MatchPage_ViewBinding(MatchPage target, View source) {
        this.target = target;

        target.mGameNameTv = Utils.findRequiredViewAsType(source, R.id.match_game_name_tv, "field 'mGameNameTv'", TextView.class);
        target.mStatusTv = Utils.findRequiredViewAsType(source, R.id.match_status_tv, "field 'mStatusTv'", TextView.class);
        target.mStarLeft = Utils.findRequiredViewAsType(source, R.id.match_status_star_left, "field 'mStarLeft'", ImageView.class);
        target.mStartRight = Utils.findRequiredViewAsType(source, R.id.match_status_star_right, "field 'mStartRight'", ImageView.class);
        target.mPlayer1Tv = Utils.findRequiredViewAsType(source, R.id.player1_tv, "field 'mPlayer1Tv'", TextView.class);
        target.mPlayer2Tv = Utils.findRequiredViewAsType(source, R.id.player2_tv, "field 'mPlayer2Tv'", TextView.class);
        target.mPlayer2Loading = Utils.findRequiredViewAsType(source, org.cocos2dx.lib.R.id.player2_loading, "field 'mPlayer2Loading'", AVLoadingIndicatorView.class);
        target.mPlayer1Iv = Utils.findRequiredViewAsType(source, R.id.player1_iv, "field 'mPlayer1Iv'", RoundImageView.class);
        target.mPlayer2Iv = Utils.findRequiredViewAsType(source, R.id.player2_iv, "field 'mPlayer2Iv'", RoundImageView.class);
        target.mTimeLeftTv = Utils.findRequiredViewAsType(source, R.id.time_left_tv, "field 'mTimeLeftTv'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onClickCancel'");
        target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", ImageView.class);
        view2 = view;
        // DebouncingOnClickListener ignores clicks that arrive before the previously accepted one
        // has been handled, so a fast double tap calls onClickCancel once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_try, "field 'mBtnTry' and method 'onClickTry'");
        target.mBtnTry = Utils.castView(view, R.id.btn_try, "field 'mBtnTry'", Button.class);
        view3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTry();
            }
        });
        target.mBtnGroup = Utils.findRequiredViewAsType(source, R.id.btn_group, "field 'mBtnGroup'", ViewGroup.class);
        target.mContainerLy = Utils.findRequiredViewAsType(source, R.id.match_container, "field 'mContainerLy'", RelativeLayout.class);
        target.mTitleLy = Utils.findRequiredViewAsType(source, R.id.title_ly, "field 'mTitleLy'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        MatchPage target = this.target;
        // Nulling target first marks the binding as cleared, so a second unbind throws instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, MatchPage sees null views, which is why its timer tick and setMatchStatus
        // test for null before touching them.
        target.mGameNameTv = null;
        target.mStatusTv = null;
        target.mStarLeft = null;
        target.mStartRight = null;
        target.mPlayer1Tv = null;
        target.mPlayer2Tv = null;
        target.mPlayer2Loading = null;
        target.mPlayer1Iv = null;
        target.mPlayer2Iv = null;
        target.mTimeLeftTv = null;
        target.mBtnCancel = null;
        target.mBtnTry = null;
        target.mBtnGroup = null;
        target.mContainerLy = null;
        target.mTitleLy = null;

        // Removing the listeners keeps the buttons from calling into the page after unbind.
        view2.setOnClickListener(null);
        view2 = null;
        view3.setOnClickListener(null);
        view3 = null;
    }
}
