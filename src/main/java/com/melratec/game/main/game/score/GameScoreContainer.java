/*
 * Score-result panel that GameScoreResultManager fills and shows inside a popup, inflated from
 * view_game_dialog_score with a score section and an error section; callers choose which sub-views
 * are visible. Clicks on the claim button and on the error section's close view go to a
 * GameScoreClickListener that the caller sets. The double button instead launches
 * GameScoreEmptyActivity itself, using the ScoreBean given through setScoreBean. The static
 * scoreUnit is shared by every instance and read by showScore.
 */
package com.melratec.game.main.game.score;

import android.animation.Animator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.syrevan.com.zenvovik.logic.stats.GameResultStat;
import com.zenvovik.logic.widget.CountDownView;
import com.syrevan.com.zenvovik.widget.HighlightTextView;
import com.melratec.game.cn.R;

/**
 * <ul>
 * <li>Game finish score result dialog.</li>
 * </ul>
 */
public class GameScoreContainer extends ConstraintLayout implements View.OnClickListener {

    /**
     * 分数单位
     */
    static String scoreUnit = "";

    /**
     * 分数
     */
    View scoreRoot;
    private TextView scoreText;

    /**
     * 描述
     */
    TextView describeText;

    /**
     * 耳机数量布局
     */
    LinearLayout coinCountLayout;

    /**
     * 耳机上限提示
     */
    TextView maxLimitText;

    /**
     * 增加的耳机数量text
     */
    TextView addCoinCountText;

    /**
     * 增加耳机数量的 subtext
     */
    TextView subContentText;

    /**
     * 看广告领取双倍 button
     */
    HighlightTextView doubleButton;

    /**
     * 领取耳机 button
     */
    HighlightTextView coinButton;

    /**
     * Fly coin animation.
     */
    LottieAnimationView flyCoinView;

    /**
     * 获取异常提示
     */
    View errorRoot;
    private TextView errorText;
    private CountDownView closeView;
    private ScoreBean scoreBean;

    public GameScoreContainer(Context context) {
        this(context, null);
    }

    public GameScoreContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameScoreContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as parent attaches the layout's views to this container, which lets
        // the lookups below find them. Score views are looked up under scoreRoot and error views
        // under errorRoot.
        LayoutInflater.from(getContext()).inflate(R.layout.view_game_dialog_score, this);
        scoreRoot = findViewById(R.id.score_root);
        scoreText = (TextView) scoreRoot.findViewById(R.id.tv_score);
        describeText = (TextView) scoreRoot.findViewById(R.id.tv_describe);
        coinCountLayout = (LinearLayout) scoreRoot.findViewById(R.id.ll_coincount);
        maxLimitText = (TextView) scoreRoot.findViewById(R.id.tv_max_limit);
        addCoinCountText = (TextView) scoreRoot.findViewById(R.id.tv_add_coin_count);
        subContentText = (TextView) scoreRoot.findViewById(R.id.tv_sub_content);
        doubleButton = (HighlightTextView) scoreRoot.findViewById(R.id.htx_type_earncoin_get_double);
        coinButton = (HighlightTextView) scoreRoot.findViewById(R.id.htx_type_earncoin_get_coin);
        flyCoinView = (LottieAnimationView) findViewById(R.id.fly_coin);

        doubleButton.setOnClickListener(this);
        coinButton.setOnClickListener(this);

        // The fly-coin view is visible only while its animation runs and is hidden when it ends; a
        // cancel leaves its visibility as it was.
        flyCoinView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                flyCoinView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flyCoinView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        errorRoot = findViewById(R.id.error_root);
        errorText = (TextView) errorRoot.findViewById(R.id.tv_error);

        closeView = (CountDownView) errorRoot.findViewById(R.id.close_view);
        // The close view's countdown is stopped here. Registering this as its close listener
        // routes its clicks into onClick's closeView branch.
        closeView.stopCountDown();
        closeView.setOnCloseListener(this);

    }

    /**
     * Swaps the score section out for the error section and shows the given message.
     */
    void setExceptionUI(String errorCodeMsg) {
        errorRoot.setVisibility(View.VISIBLE);
        scoreRoot.setVisibility(View.GONE);
        errorText.setText(errorCodeMsg);
    }

    @Override
    public void onClick(View v) {
        // The double button reads gameid from scoreBean, so setScoreBean must run before the
        // button can be clicked. showScoreResult sets it and is the only popup here that can make
        // the button visible.
        if (v.getId() == R.id.htx_type_earncoin_get_double) {
            GameScoreEmptyActivity.launch(scoreBean);
            String gameid = scoreBean.gameid;
            GameResultStat.report((byte) 2, TextUtils.isEmpty(gameid) ? "" : gameid, (byte) 6);
        } else if (v.getId() == R.id.htx_type_earncoin_get_coin) {
            // With no listener set, claim and close clicks do nothing.
            if (null != clickListener)
                clickListener.onClaim();
        } else if (v == closeView) {
            if (null != clickListener) {
                clickListener.onClose();
            }
        }
    }

    /**
     * The score the double button doubles with a video.
     */
    void setScoreBean(ScoreBean scoreBean) {
        this.scoreBean = scoreBean;
    }

    private GameScoreClickListener clickListener;

    public void setClickedListener(GameScoreClickListener myClickListener) {
        this.clickListener = myClickListener;
    }

    /**
     * Click listener.
     */
    public interface GameScoreClickListener {
        void onClaim();

        void onClose();
    }

    /**
     * Show score.
     */
    final void showScore(int score, String scoreUnit) {
        // The local scoreText shadows the field, hence this.scoreText below. The span runs from
        // the end of the number to the end of the text, so the space and the unit are drawn at
        // 0.533 of the text size: score 1200 with unit "pts" gives "1200 pts", spanned from index
        // 4 to 8.
        String scoreText = String.valueOf(score);
        String unitText = " " + scoreUnit;
        SpannableString spannableString = new SpannableString(scoreText + unitText);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.533f);
        spannableString.setSpan(sizeSpan, scoreText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.scoreText.setText(spannableString);
    }
}
