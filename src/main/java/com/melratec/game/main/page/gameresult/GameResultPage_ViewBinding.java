package com.melratec.game.main.page.gameresult;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;
import com.melratec.game.cn.R;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View binding for GameResultPage, written from its @BindView and @OnClick annotations (the form
 * butterknife-compiler generates). ButterKnife.bind loads it by name.
 */
public class GameResultPage_ViewBinding implements Unbinder {
    private GameResultPage target;
    private View view0;
    private View view1;
    private View view2;
    private View view3;

    public GameResultPage_ViewBinding(final GameResultPage target, View source) {
        this.target = target;
        target.mTvGameResult = Utils.findRequiredViewAsType(source, R.id.tv_game_result, "field 'mTvGameResult'", TextView.class);
        target.mMatchContainer = Utils.findRequiredViewAsType(source, R.id.match_container, "field 'mMatchContainer'", RelativeLayout.class);
        target.mMyNameText = Utils.findRequiredViewAsType(source, R.id.myname_text, "field 'mMyNameText'", TextView.class);
        target.mScoreLy = Utils.findRequiredViewAsType(source, R.id.score_ly, "field 'mScoreLy'", LinearLayout.class);
        target.mLeftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'mLeftLayout'", RelativeLayout.class);
        target.mOpponentImageView = Utils.findRequiredViewAsType(source, R.id.opponent_image_view, "field 'mOpponentImageView'", CircleImageView.class);
        target.mOpponentName = Utils.findRequiredViewAsType(source, R.id.opponent_name, "field 'mOpponentName'", TextView.class);
        target.mResultLayout = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'mResultLayout'", RelativeLayout.class);
        target.mEmojiLayout = Utils.findRequiredViewAsType(source, R.id.emoji_layout, "field 'mEmojiLayout'", LinearLayout.class);
        target.mPlayAgain = Utils.findRequiredViewAsType(source, R.id.play_again, "field 'mPlayAgain'", Button.class);
        target.mRootLy = Utils.findRequiredViewAsType(source, R.id.rootLy, "field 'mRootLy'", RelativeLayout.class);
        target.mLeftCrown = Utils.findRequiredViewAsType(source, R.id.left_crown, "field 'mLeftCrown'", ImageView.class);
        target.mRightCrown = Utils.findRequiredViewAsType(source, R.id.right_crown, "field 'mRightCrown'", ImageView.class);
        target.mTopCrownImg = Utils.findRequiredViewAsType(source, R.id.winCrown, "field 'mTopCrownImg'", LottieAnimationView.class);
        target.mMyScore = Utils.findRequiredViewAsType(source, R.id.my_score, "field 'mMyScore'", TextView.class);
        target.mOpponentScore = Utils.findRequiredViewAsType(source, R.id.opponent_score, "field 'mOpponentScore'", TextView.class);
        target.mSelfImageView = Utils.findRequiredViewAsType(source, R.id.self_image_view, "field 'mSelfImageView'", CircleImageView.class);
        target.mTopCrownImgDraw = Utils.findRequiredViewAsType(source, R.id.drawCrown, "field 'mTopCrownImgDraw'", LottieAnimationView.class);
        target.mTopCrownImgWin = Utils.findRequiredViewAsType(source, R.id.winCrown_win, "field 'mTopCrownImgWin'", LottieAnimationView.class);
        target.mChangeOpponent = Utils.findRequiredViewAsType(source, R.id.change_opponent, "field 'mChangeOpponent'", Button.class);
        target.mWaitOpponent = Utils.findRequiredViewAsType(source, R.id.waitOpponent, "field 'mWaitOpponent'", TextView.class);
        target.mTitleBackImg = Utils.findRequiredViewAsType(source, R.id.title_back_image_view, "field 'mTitleBackImg'", ImageView.class);
        target.mTitleBackground = Utils.findRequiredView(source, R.id.title_background, "field 'mTitleBackground'");
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_title_text_view, "field 'mTitleView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.emoji_first, "method 'onClick_first_emoji'");
        view0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick_first_emoji();
            }
        });
        view = Utils.findRequiredView(source, R.id.emoji_second, "method 'onClick_second_emoji'");
        view1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick_second_emoji();
            }
        });
        view = Utils.findRequiredView(source, R.id.emoji_third, "method 'onClick_third_emoji'");
        view2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick_third_emoji();
            }
        });
        view = Utils.findRequiredView(source, R.id.emoji_forth, "method 'onClick_forth_emoji'");
        view3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick_forth_emoji();
            }
        });
    }

    @Override
    public void unbind() {
        GameResultPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvGameResult = null;
        target.mMatchContainer = null;
        target.mMyNameText = null;
        target.mScoreLy = null;
        target.mLeftLayout = null;
        target.mOpponentImageView = null;
        target.mOpponentName = null;
        target.mResultLayout = null;
        target.mEmojiLayout = null;
        target.mPlayAgain = null;
        target.mRootLy = null;
        target.mLeftCrown = null;
        target.mRightCrown = null;
        target.mTopCrownImg = null;
        target.mMyScore = null;
        target.mOpponentScore = null;
        target.mSelfImageView = null;
        target.mTopCrownImgDraw = null;
        target.mTopCrownImgWin = null;
        target.mChangeOpponent = null;
        target.mWaitOpponent = null;
        target.mTitleBackImg = null;
        target.mTitleBackground = null;
        target.mTitleView = null;
        view0.setOnClickListener(null);
        view0 = null;
        view1.setOnClickListener(null);
        view1 = null;
        view2.setOnClickListener(null);
        view2 = null;
        view3.setOnClickListener(null);
        view3 = null;
    }
}
