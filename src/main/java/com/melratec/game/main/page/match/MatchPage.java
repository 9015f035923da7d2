/*
 * Shows the opponent-matching screen: the player's avatar and name, a waiting counter, a status
 * line and cancel or retry buttons. attach lays out the views, loads two sounds, starts a
 * one-second counter and registers a connectivity receiver. setMatchStatus switches the widgets
 * between matching, matched and failed. onLeave stops the timer, releases the sound pool and
 * unregisters the receiver. gameBean must be set before refreshGameInfo shows anything, and the
 * page calls MatchPresenter through the public presenter field on retry and on timeout.
 */
package com.melratec.game.main.page.match;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.security.UserSession;
import com.melratec.game.widget.loading.AVLoadingIndicatorView;
import com.drarivik.log.AppLog;

import java.util.HashMap;

import ks.cm.antivirus.common.ui.RoundImageView;

public class MatchPage extends AbstractPage {

    @BindView(R.id.btn_cancel)
    ImageView mBtnCancel;
    @BindView(R.id.btn_try)
    Button mBtnTry;
    @BindView(R.id.btn_group)
    ViewGroup mBtnGroup;
    private SoundPool soundPool;
    /**
     * Maps the page's sound keys, 1 for match failed and 2 for matched, to the ids that
     * SoundPool.load returns. playSound looks sounds up by these keys.
     */
    private HashMap<Integer, Integer> soundIds = new HashMap<>();
    @BindView(R.id.match_container)
    RelativeLayout mContainerLy;
    @BindView(R.id.title_ly)
    RelativeLayout mTitleLy;

    public MatchPage(ViewGroup containerView, Activity activity) {
        super(containerView);
        this.containerView = containerView;
        this.activity = activity;
    }

    @Override
    public void attach(Screen screen) {
        super.attach(screen);
        setupViews();
        // A new pool is built on every attach because onLeave releases the previous one, and a
        // released pool cannot play.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);//第一个参数为同时播放数据，第二个参数为声音类型，第三个参数为声音的质量
        soundIds.put(1, soundPool.load(activity, R.raw.melratec_pk_match_failed, 1)); //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        soundIds.put(2, soundPool.load(activity, R.raw.melratec_pk_match_matched, 1)); //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        startCountDown();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in both onLeave and onDestroy. unregisterNetworkReceiver swallows the
        // exception the second call raises.
        networkReceiver = new NetworkStateReceiver(activity);
        activity.registerReceiver(networkReceiver, filter);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        unregisterNetworkReceiver();
        super.onDestroy();

    }

    @BindView(R.id.match_game_name_tv)
    TextView mGameNameTv;
    @BindView(R.id.match_status_tv)
    TextView mStatusTv;
    @BindView(R.id.match_status_star_left)
    ImageView mStarLeft;
    @BindView(R.id.match_status_star_right)
    ImageView mStartRight;

    @BindView(R.id.player1_tv)
    TextView mPlayer1Tv;
    @BindView(R.id.player2_tv)
    TextView mPlayer2Tv;
    @BindView(R.id.player2_loading)
    AVLoadingIndicatorView mPlayer2Loading;
    @BindView(R.id.player1_iv)
    RoundImageView mPlayer1Iv;
    @BindView(R.id.player2_iv)
    RoundImageView mPlayer2Iv;
    GameBean gameBean;
    View containerView;
    Activity activity;
    private CountDownTimer timer;
    @BindView(R.id.time_left_tv)
    TextView mTimeLeftTv;

    private void setupViews() {
        // Layout scales with the screen. On a 1920-pixel-tall screen the match area starts 499 px
        // down (1920 * 0.26 = 499.2, truncated) and the title 153 px down (1920 * 0.08 = 153.6).
        // Avatars take 0.186 of the width, which is 200 px on a 1080-pixel-wide screen (200.88).
        int height = ScreenUtil.getScreenHeightPixels();
        int width = ScreenUtil.getScreenWidth();
        RelativeLayout.LayoutParams containerlp = (RelativeLayout.LayoutParams) mContainerLy.getLayoutParams();
        containerlp.topMargin = (int) (height * 0.26);
        RelativeLayout.LayoutParams titlelp = (RelativeLayout.LayoutParams) mTitleLy.getLayoutParams();
        titlelp.topMargin = (int) (height * 0.08);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPlayer1Iv.getLayoutParams();
        lp.height = lp.width = (int) (width * 0.186);
        mPlayer1Iv.setMode(1);
        mPlayer1Iv.setType(2);
        mPlayer1Iv.setBorderRadius(50);
        // 设置头像
        Glide.with(activity).load(UserSession.getInstance().getAvatarUrl()).into(mPlayer1Iv);
        mPlayer1Tv.setText(UserSession.getInstance().getDisplayName());
        mPlayer2Iv.setMode(1);
        mPlayer2Iv.setType(2);
        mPlayer2Iv.setBorderRadius(50);
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mPlayer2Iv.getLayoutParams();
        lp2.height = lp2.width = (int) (width * 0.186);
        // The opponent avatar stays hidden while matching; setMatchStatus(3) shows it with the
        // failed image.
        mPlayer2Iv.setVisibility(View.GONE);
    }

    /**
     * soundId is a key of soundIds (1 or 2), not a SoundPool id. The sound plays once at full
     * volume on both channels, with priority 2 and normal rate.
     */
    private void playSound(int soundId) {
        // 设置音频流（游戏一般都是3）
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 播放短音频
        soundPool.play(soundIds.get(soundId), 1, 1, 2, 0, 1);
    }

    private NetworkStateReceiver networkReceiver;

    private void unregisterNetworkReceiver() {
        try {
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set from outside the page. onTimeout checks it for null, while in onClickTry a missing
     * presenter ends up in the catch block.
     */
    public MatchPresenter presenter;

    public final void refreshGameInfo() {
        // Without a game, nothing changes, including the status line.
        if (gameBean == null) {
            return;
        }
        mGameNameTv.setText(gameBean.getTitle());
        setMatchStatus(1);
    }

    private void startCountDown() {
        // Any running timer is cancelled first, so a retry does not leave two counters updating
        // the label.
        if (timer != null) {
            timer.cancel();
        }
        // The countdown runs for 24 h (86,400,000 ms) with one tick per second, so in practice it
        // counts up. onTick increments count and shows it, so after 5 ticks the label shows 5.
        // onFinish, reached only after a full day, marks the match failed and reports a timeout.
        timer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
            int count = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                count++;
                // The null check covers ticks that arrive after the view binding has cleared the
                // fields.
                if (mTimeLeftTv != null) {
                    mTimeLeftTv.setText(MelraTecApplication.getInstance().getString(R.string.game_waitingtime, String.valueOf(count)));
                }
            }

            @Override
            public void onFinish() {
                setMatchStatus(3);
                onTimeout();
            }
        };
        timer.start();
    }

    /**
     * @param status 1 匹配中, 2 匹配成功, 3 匹配失败
     */
    public final void setMatchStatus(int status) {
        // A null status view means the views are not bound, so nothing is updated. Values other
        // than 1, 2 and 3 also change nothing.
        if (mStatusTv == null) {
            return;
        }
        switch (status) {
            case 1:
                mStatusTv.setTextColor(Color.WHITE);
                mStatusTv.setText(R.string.game_matching); //匹配中
                mStarLeft.setVisibility(View.GONE);
                mStartRight.setVisibility(View.GONE);
                mTimeLeftTv.setVisibility(View.VISIBLE);

                mBtnGroup.setVisibility(View.VISIBLE);
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnTry.setVisibility(View.GONE);

                mPlayer2Iv.setVisibility(View.GONE);
                mPlayer2Tv.setText("");
                if (loadingDrawable != null) {
                    mPlayer2Loading.setIndicator(loadingDrawable);
                }
                mPlayer2Loading.setVisibility(View.VISIBLE);
                mPlayer2Loading.smoothToShow();

                break;
            // Failed: plays sound 1, swaps the cancel button for retry and shows the fixed failed
            // image in the opponent slot.
            case 3:
                playSound(1);
                mStatusTv.setTextColor(Color.WHITE);
                mStatusTv.setText(R.string.game_matchfailed); //匹配失败
                mStarLeft.setVisibility(View.GONE);
                mStartRight.setVisibility(View.GONE);
                mTimeLeftTv.setVisibility(View.INVISIBLE);

                mBtnGroup.setVisibility(View.VISIBLE);
                mBtnCancel.setVisibility(View.GONE);
                mBtnTry.setVisibility(View.VISIBLE);

                mPlayer2Iv.setVisibility(View.VISIBLE);
                if (mPlayer2Loading != null) {
                    mPlayer2Loading.smoothToHide();
                }
                mPlayer2Tv.setText("");
                mPlayer2Iv.setImageResource(R.drawable.ic_melratec_vs_failed_img_player2);
                break;
            // Matched: hides the whole button group and the counter and plays sound 2. The
            // opponent's avatar and name are not set here.
            case 2:
                mStatusTv.setTextColor(activity.getResources().getColor(R.color.match_page_success_color));
                mStatusTv.setText(R.string.game_matchsucceed); //匹配成功
                mStarLeft.setVisibility(View.VISIBLE);
                mStartRight.setVisibility(View.VISIBLE);
                mTimeLeftTv.setVisibility(View.INVISIBLE);

                mBtnGroup.setVisibility(View.INVISIBLE);

                playSound(2);
                if (mPlayer2Loading != null) {
                    mPlayer2Loading.smoothToHide();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onLeave() {
        super.onLeave();
        cancelCountDown();
        for (Integer i : soundIds.values()) {
            soundPool.stop(i);
        }
        // The pool is released on every leave, which is why attach creates a new one on each
        // entry.
        soundPool.release();
        if (mTimeLeftTv != null) {
            // The counter label is made visible again, so the next entry shows it even if the page
            // left in the failed or matched state.
            mTimeLeftTv.setVisibility(View.VISIBLE);
        }
        unregisterNetworkReceiver();

    }

    @Override
    public boolean isBackIntercepted() {
        System.currentTimeMillis();
        return super.isBackIntercepted();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.match_page_layout_new;
    }

    @Override
    public void applyBackground(boolean immersive, Drawable background) {
        super.applyBackground(immersive, activity.getResources().getDrawable(R.drawable.melratec_vs_img_bg));
    }

    /**
     * Called from the timer's onFinish after the status has switched to failed. It does nothing
     * when no presenter is set.
     */
    void onTimeout() {
        if (presenter != null) {
            presenter.reportMatchStart();
        }
    }

    void cancelCountDown() {
        // Clearing the field makes later calls do nothing and lets startCountDown see that no
        // timer is running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @OnClick(R.id.btn_cancel)
    void onClickCancel() {
        System.currentTimeMillis();
        Router.getInstance().goBack();
    }

    @OnClick(R.id.btn_try)
    void onClickTry() {
        // A retry rebuilds the layout and resets the status to matching through refreshGameInfo.
        // It then restarts the counter from zero and asks the presenter to match again. An
        // exception from the presenter is printed, and shown as a toast only when debug logging is
        // on.
        setupViews();
        refreshGameInfo();
        startCountDown();
        try {
            presenter.tryAutoMatch();
        } catch (Exception e) {
            if (AppLog.isDebugEnabled()) {
                ToastManager.showText("MatchPresenter.onClickTry(): " + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    private com.melratec.game.widget.loading.LoadingIndicator loadingDrawable = new com.melratec.game.widget.loading.LoadingIndicator();

    /**
     * 进入匹配页时的时间戳
     */
    private long startTime = 0;

}
