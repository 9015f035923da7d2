/*
 * Shows the end of a two-player match. attach reads the result, game info and source from a
 * GameResultArgs screen, sizes the layout as fractions of the screen, fills in names, avatars,
 * scores and the win, lose or draw crown, and uploads both players' outcomes. Buttons and emoji
 * taps pass a network check and then reach pageHost.actionListener. playEmojiAnimation flies a
 * fading emoji from an avatar along a curve. onCreate builds the SoundPool that the first onResume
 * uses for the result sound, and onLeave and onDestroy stop the timers, the AI emoji stream and
 * pending handler work. A source of 2 puts the page in room mode, where leaving the room replaces
 * going back.
 */
package com.melratec.game.main.page.gameresult;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.ScreenUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.GameResultUploader;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.playing.client.GameResultMgr;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.security.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import de.hdodenhof.circleimageview.CircleImageView;

public class GameResultPage extends AbstractPage {
    @BindView(R.id.tv_game_result)
    TextView mTvGameResult;
    @BindView(R.id.match_container)
    RelativeLayout mMatchContainer;
    @BindView(R.id.myname_text)
    TextView mMyNameText;
    @BindView(R.id.score_ly)
    LinearLayout mScoreLy;
    @BindView(R.id.left_layout)
    RelativeLayout mLeftLayout;
    @BindView(R.id.opponent_image_view)
    CircleImageView mOpponentImageView;
    @BindView(R.id.opponent_name)
    TextView mOpponentName;
    @BindView(R.id.result_layout)
    RelativeLayout mResultLayout;
    @BindView(R.id.emoji_layout)
    LinearLayout mEmojiLayout;
    @BindView(R.id.play_again)
    Button mPlayAgain;
    @BindView(R.id.rootLy)
    RelativeLayout mRootLy;
    @BindView(R.id.left_crown)
    ImageView mLeftCrown;
    @BindView(R.id.right_crown)
    ImageView mRightCrown;
    @BindView(R.id.winCrown)
    LottieAnimationView mTopCrownImg;
    @BindView(R.id.my_score)
    TextView mMyScore;
    @BindView(R.id.opponent_score)
    TextView mOpponentScore;
    @BindView(R.id.self_image_view)
    CircleImageView mSelfImageView;
    @BindView(R.id.drawCrown)
    LottieAnimationView mTopCrownImgDraw;
    @BindView(R.id.winCrown_win)
    LottieAnimationView mTopCrownImgWin;
    @BindView(R.id.change_opponent)
    Button mChangeOpponent;
    @BindView(R.id.waitOpponent)
    TextView mWaitOpponent;
    @BindView(R.id.title_back_image_view)
    ImageView mTitleBackImg;
    @BindView(R.id.title_background)
    View mTitleBackground;
    @BindView(R.id.title_title_text_view)
    TextView mTitleView;

    /**
     * Supplies resources, layout inflation and the Glide context, and gets the music-stream volume
     * setting in onCreate.
     */
    Activity activity;
    /**
     * May be null: attach then shows no result text or scores and uploads both players with
     * outcome 0.
     */
    GameResultMgr.OnGameResultBean gameResult;
    PlayGameInfoBean gameInfo;
    /**
     * Its actionListener receives every user action from this page, so it must be set before any
     * button or emoji tap, which reach actionListener directly.
     */
    public GameResultPresenter pageHost;
    /**
     * Holds the most recent hint bubble, so that message 0 on uiHandler can dismiss it.
     */
    PopupWindow popupWindow;
    private View rootView;
    /**
     * One-second ticker from startWaitCountdown. It is set to null when stopped so that a new one
     * can start.
     */
    private CountDownTimer countDownTimer;
    /**
     * Subscription for the AI opponent's emoji replies, disposed in both onLeave and onDestroy.
     */
    private Disposable emojiTimer;
    /**
     * Created in onCreate and released in onDestroy. It holds the one result sound.
     */
    SoundPool soundPool;
    private HashMap<Integer, Integer> soundIdMap = new HashMap<>();
    /**
     * True from onCreate until the end of the first onResume, so the result sound plays once per
     * page creation and not on every resume.
     */
    private boolean pendingSound;
    /**
     * Curve counter shared by both avatars in playEmojiAnimation. Positive values curve left, 0 to
     * -2 curve right, and it wraps back to 3 after reaching -3, giving three left flights and then
     * three right ones.
     */
    int emojiRemaining = 3;
    /**
     * Copied from the args in attach. 2 selects room mode (room-id upload, back label, leave-room
     * handling), and -1 is the value before attach runs.
     */
    int source = -1;
    /**
     * When true, onResume restarts the leave countdown.
     */
    boolean waitingForOpponent = false;


    /**
     * Message 0 dismisses the hint popup. It is sent 5000 ms after the popup shows and is removed
     * again in onLeave.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0: {
                    popupWindow.dismiss();
                    break;
                }
            }
        }
    };
    /**
     * Each emoji button tells the listener which emoji (1 to 4) was sent, then plays the same
     * emoji locally from the player's own avatar, using target 8193.
     */
    @OnClick(R.id.emoji_first)
    void onClick_first_emoji() {
        pageHost.actionListener.onSendEmoji(1);
        //发送表情
        playEmojiAnimation(1, 8193);
    }
    @OnClick(R.id.emoji_second)
    void onClick_second_emoji() {
        pageHost.actionListener.onSendEmoji(2);
        playEmojiAnimation(2, 8193);
    }
    @OnClick(R.id.emoji_third)
    void onClick_third_emoji() {
        pageHost.actionListener.onSendEmoji(3);
        playEmojiAnimation(3, 8193);
    }
    @OnClick(R.id.emoji_forth)
    void onClick_forth_emoji() {
        pageHost.actionListener.onSendEmoji(4);
        playEmojiAnimation(4, 8193);
    }


    /**
     * The container is passed to AbstractPage as the page's parent and is also kept as rootView.
     */
    public GameResultPage(ViewGroup viewGroup, Activity activity) {
        super(viewGroup);
        this.activity = activity;
        rootView = viewGroup;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Armed here and cleared at the end of onResume.
        pendingSound = true;
        // Allows up to three sounds at once on the music stream. setVolumeControlStream makes the
        // hardware volume keys adjust that same stream while the activity is in front.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void applyBackground(boolean immersive, Drawable drawable) {
        // The drawable passed in is ignored and the versus background image is always used. Only
        // the immersive flag is passed on.
        super.applyBackground(immersive, activity.getResources().getDrawable(R.drawable.melratec_vs_img_bg));
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.game_result_page_layout;
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        // The cast assumes the router delivers a GameResultArgs. Any other Screen type throws
        // ClassCastException here.
        GameResultPresenter.GameResultArgs gameResultArgs = (GameResultPresenter.GameResultArgs) screen;
        gameResult = gameResultArgs.result;
        gameInfo = gameResultArgs.gameInfo;
        source = gameResultArgs.source;
        // Every size below is a fraction of the screen. On a 1080 x 1920 screen, for example, the
        // title bar is 0.072 x 1920 = 138 px tall (both buttons reuse this height), avatars are
        // 0.186 x 1080 = 200 px square, and the emoji row starts 0.635 x 1920 = 1219 px down.
        int screenHeight = ScreenUtil.getScreenHeightPixels();
        int screenWidth = ScreenUtil.getScreenWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleBackground.getLayoutParams();
        int height = (int) (screenHeight * 0.072);
        layoutParams.height = height;
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mTvGameResult.getLayoutParams();
        int topMargin = (int) (screenHeight * 0.128);
        layoutParams1.topMargin = topMargin;
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mMatchContainer.getLayoutParams();
        int height1 = (int) (screenHeight * 0.33);
        layoutParams2.height = height1;
        // Both avatars share the same width, height and top margin, so they sit level on either
        // side of the scores.
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mSelfImageView.getLayoutParams();
        int width = (int) (screenWidth * 0.186);
        layoutParams3.width = width;
        layoutParams3.height = width;
        int avatarTopMargin = (int) (screenHeight * 0.112);
        layoutParams3.topMargin = avatarTopMargin;
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) mLeftCrown.getLayoutParams();
        layoutParams4.width = (int) (screenWidth * 0.11);
        layoutParams4.height = (int) (screenHeight * 0.062);
        layoutParams4.topMargin = (int) (screenHeight * 0.075);
        layoutParams4.leftMargin = (int) (screenWidth * 0.06);
        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) mMyNameText.getLayoutParams();
        int topMargin1 = (int) (screenHeight * 0.233);
        layoutParams5.topMargin = topMargin1;
        RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) mScoreLy.getLayoutParams();
        layoutParams6.topMargin = (int) (screenHeight * 0.124);
        RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) mOpponentImageView.getLayoutParams();
        layoutParams7.width = width;
        layoutParams7.height = width;
        layoutParams7.topMargin = avatarTopMargin;
        RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) mOpponentName.getLayoutParams();
        layoutParams8.topMargin = topMargin1;
        RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) mResultLayout.getLayoutParams();
        layoutParams9.height = (int) (screenHeight * 0.22);
        RelativeLayout.LayoutParams layoutParams10 = (RelativeLayout.LayoutParams) mEmojiLayout.getLayoutParams();
        layoutParams10.topMargin = (int) (screenHeight * 0.635);
        // This is the same params object as just above. Margins of 0.24 of the width on each side
        // leave the emoji row the middle 52% of the screen.
        RelativeLayout.LayoutParams layoutParams11 = (RelativeLayout.LayoutParams) mEmojiLayout.getLayoutParams();
        layoutParams11.leftMargin = (int) (0.24d * screenWidth);
        layoutParams11.rightMargin = layoutParams11.leftMargin;
        // Play-again and change-opponent are 80% of the screen wide, with tops at 71.3% and 80.3%
        // of the height. The wait text sits at 73%, in the play-again area that startWaitCountdown
        // hides.
        RelativeLayout.LayoutParams layoutParams12 = (RelativeLayout.LayoutParams) mPlayAgain.getLayoutParams();
        int width2 = (int) (screenWidth * 0.8);
        layoutParams12.width = width2;
        layoutParams12.height = height;
        layoutParams12.topMargin = (int) (screenHeight * 0.713);
        RelativeLayout.LayoutParams layoutParams13 = (RelativeLayout.LayoutParams) mWaitOpponent.getLayoutParams();
        layoutParams13.topMargin = (int) (screenHeight * 0.73);

        RelativeLayout.LayoutParams layoutParams14 = (RelativeLayout.LayoutParams) mChangeOpponent.getLayoutParams();
        layoutParams14.width = width2;
        layoutParams14.height = height;
        layoutParams14.topMargin = (int) (screenHeight * 0.803);

        mTitleBackImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_melratec_navigation_icon_back_white));
        mTitleView.setText(gameInfo.getGameTitle());
        mTitleView.setTextColor(activity.getResources().getColor(org.cocos2dx.lib.R.color.white));
        mTitleBackground.setBackgroundColor(Color.TRANSPARENT);
        // A pink border marks the player's own avatar. The borders are recoloured below according
        // to the result.
        mSelfImageView.setBorderWidth(ScreenUtil.dpToPx(3.0F));
        mSelfImageView.setBorderColor(activity.getResources().getColor(R.color.circle_image_pink));
        Glide.with(activity).load(gameInfo.getPlayer().getAvatarurl()).into(mSelfImageView);

        mOpponentImageView.setBorderWidth(ScreenUtil.dpToPx(3.0F));
        mOpponentImageView.setBorderColor(activity.getResources().getColor(R.color.circle_image_gray));
        // Tapping the opponent avatar first checks the network, then routes straight to the
        // opponent record screen with the match player and the AI flag.
        mOpponentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                    NetworkUtils.showNetworkUnavailablePopup(activity);
                    return;
                }
                OpponentRecordPresenter.OpponentRecordArgs opponentRecordArgs = new OpponentRecordPresenter.OpponentRecordArgs(gameInfo.getMatchPlayer(), gameInfo.isAI());
                Router.getInstance().goTo(opponentRecordArgs);
            }
        });
        Glide.with(activity).load(gameInfo.getMatchPlayer().getAvatarurl()).into(mOpponentImageView);

        mOpponentName.setText(gameInfo.getMatchPlayer().getName());
        mMyNameText.setText(gameInfo.getPlayer().getName());

        // Tag 1 is set on play-again unless the router's current screen already has an
        // OpponentRecordArgs as its next entry.
        if(!(Router.getInstance().currentScreen().getNext() instanceof OpponentRecordPresenter.OpponentRecordArgs)){
            mPlayAgain.setTag(1);
        }
        mPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                    NetworkUtils.showNetworkUnavailablePopup(activity);
                } else {
                    pageHost.actionListener.onPlayAgain();
                }
            }
        });

        // In room mode the second button is labelled as a back action, and both it and the title
        // back arrow leave the room instead.
        if (source == 2){
            mChangeOpponent.setText(activity.getResources().getText(R.string.game_result_back));
        }else{
            mChangeOpponent.setText(activity.getResources().getText(R.string.game_resultchange));
        }

        mChangeOpponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                    NetworkUtils.showNetworkUnavailablePopup(activity);
                    return;
                }
                if (source == 2){
                    pageHost.actionListener.onLeaveRoom();
                    return;
                }
                pageHost.actionListener.onChangeOpponent();
            }
        });

        // result stays null when there is no game result. TextUtils.isEmpty treats null and empty
        // alike, so the whole display block is skipped.
        String result = null;
        if(gameResult != null){
            result = gameResult.result;
        }

        if (!TextUtils.isEmpty(result)) {
            // Win shows the winning crown animation and the left crown over the player's side. The
            // result text appears 300 ms after the crown is made visible.
            if ("win".equals(result)) {
                mSelfImageView.setBorderColor(activity.getResources().getColor(R.color.circle_image_pink));
                mTopCrownImgWin.setVisibility(View.VISIBLE);
                mTopCrownImgWin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task checks the bound field because it may run after that
                        // field has become null.
                        if (mTvGameResult != null) {
                            mTvGameResult.setVisibility(View.VISIBLE);
                            mTvGameResult.setTextColor(Color.WHITE);
                            mTvGameResult.setText(activity.getText(R.string.game_resultwin));
                        }
                    }
                }, 300L);
                mLeftCrown.setVisibility(View.VISIBLE);
            } else if ("lose".equals(result)) {
                mSelfImageView.setBorderColor(activity.getResources().getColor(R.color.circle_image_gray));
                mOpponentImageView.setBorderColor(activity.getResources().getColor(R.color.circle_progress_bg_color));

                mTopCrownImg.setVisibility(View.VISIBLE);
                mTopCrownImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvGameResult != null) {
                            mTvGameResult.setVisibility(View.VISIBLE);
                            mTvGameResult.setTextColor(Color.WHITE);
                            mTvGameResult.setText(activity.getText(R.string.game_resultlose));
                        }
                    }
                }, 300L);
                mRightCrown.setVisibility(View.VISIBLE);
            } else {
                mSelfImageView.setBorderColor(activity.getResources().getColor(R.color.circle_image_pink));
                mOpponentImageView.setBorderColor(activity.getResources().getColor(R.color.circle_image_pink));

                mTopCrownImgDraw.setVisibility(View.VISIBLE);
                mTopCrownImgDraw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvGameResult != null) {
                            mTvGameResult.setVisibility(View.VISIBLE);
                            mTvGameResult.setTextColor(Color.WHITE);
                            mTvGameResult.setText(activity.getText(R.string.game_result_even));
                        }
                    }
                }, 300L);
            }
            // The player's score comes from gameResult.code and the opponent's from
            // gameResult.flag.
            mMyScore.setText(String.valueOf(gameResult.code));
            mOpponentScore.setText(String.valueOf(gameResult.flag));
        }

        // Back arrow: room mode leaves the room through the listener, and otherwise the router
        // handles back.
        mTitleBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source == 2){
                    pageHost.actionListener.onLeaveRoom();
                    return;
                }
                Router.getInstance().onBackPressed();
            }
        });

        if (gameInfo.isAI()) {
            // For AI games, attach ends here when the next screen is the opponent record. Neither
            // the emoji stream nor the upload below runs in that case.
            if (Router.getInstance().currentScreen().getNext() instanceof OpponentRecordPresenter.OpponentRecordArgs) {
                return;
            }
            // AI opponent answers with emojis at random intervals
            if (gameInfo != null && gameInfo.isAI() && !(Math.random() < 0.5)) {
                final String resultCopy = result;
                emojiTimer = Observable.interval((long) (5 + Math.random() * 10), (long) (400 + Math.random() * 1600), TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(resultCopy)) {
                                            if ("win".equals(resultCopy)) {
                                                playEmojiAnimation(2, 8194);
                                            } else {
                                                playEmojiAnimation(1, 8194);
                                            }
                                        }
                                    }
                                });
                            }
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            }
        }


        // Index 0 is the player and index 1 the opponent. The player is always marked as not AI.
        String[] uidList = {gameInfo.getPlayer().getUid(), gameInfo.getMatchPlayer().getUid()};
        int[] aiFlags = {0, gameInfo.isAI() ? 1 : 0};
        int[] gameResults = new int[2];

        // Outcome codes per player: a win gives the player 1 and the opponent 2, a loss the
        // reverse, and a draw, empty or null result gives 0 to both. gameResults[0] is also passed
        // to the uploader on its own.
        if ("win".equals(result)) {
            gameResults[0] = 1;
            gameResults[1] = 2;
        } else if ("lose".equals(result)) {
            gameResults[0] = 2;
            gameResults[1] = 1;
        } else {
            gameResults[0] = 0;
            gameResults[1] = 0;
        }

        // Builds one object with uuid, isai and iswin for the player, then one for the opponent. A
        // win against an AI, for example, yields isai 0 and iswin 1, then isai 1 and iswin 2. The
        // list is uploaded with the room id in room mode and with "0" otherwise.
        JsonArray userList = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject match = new JsonObject();
            match.addProperty("uuid", uidList[i]);
            match.addProperty("isai", aiFlags[i]);
            match.addProperty("iswin", gameResults[i]);
            userList.add(match);
        }
        //上传游戏数据
        if (source == 2) {
            //房间模式
            GameResultUploader.getInstance().uploadResult(Integer.valueOf(gameInfo.getGameId()), gameInfo.getRoomId(), gameResults[0], userList);
        } else {
            //普通模式
            GameResultUploader.getInstance().uploadResult(Integer.valueOf(gameInfo.getGameId()), "0", gameResults[0], userList);
        }

    }


    /**
     * Shows the play-again hint bubble above anchor for five seconds. Placement is posted to the
     * anchor so its window position is read after layout. x centres the bubble on the anchor: with
     * the anchor at 100 px and 800 px wide, and the bubble 400 px wide, x is 100 - (400 - 800) / 2
     * = 300. y is the anchor's top minus the bubble's height, so the bubble sits just above it.
     */
    final void showPopupWindow(final View anchor) {

        View contentView = LayoutInflater.from(activity).inflate(R.layout.result_page_popup_window, null);
        TextView textView = (TextView) contentView.findViewById(R.id.play_again_text);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(activity.getText(R.string.game_result_bubble));
        textView.setText(spannableString);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Focus is turned off after construction so the bubble does not take key events from the
        // page. The interceptor returns false, which leaves every touch to normal handling.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        if (popupWindow.getContentView() != null){
            // Measuring with unspecified specs gives the bubble's natural size before it is shown,
            // which the placement below needs.
            popupWindow.getContentView().measure(0,0);
        }
        final int popupWidth = popupWindow.getContentView().getMeasuredWidth();
        final int popupHeight = popupWindow.getContentView().getMeasuredHeight();

        anchor.post(new Runnable() {
            @Override
            public void run() {

                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - (popupWidth - anchor.getWidth()) / 2, location[1] - popupHeight);
                // Queues the dismissal message, which onLeave and onDestroy remove if the page
                // goes first.
                uiHandler.sendEmptyMessageDelayed(0, 5000);
            }
        });
    }

    /**
     * Adds a 35 dp emoji view to mRootLy and moves it for 3000 ms along a quadratic curve starting
     * at an avatar, fading it out as it goes. Types 1 to 4 choose the image, and any other type
     * flies with no image. target 8193 starts at the player's avatar and any other value at the
     * opponent's.
     */
    public final void playEmojiAnimation(final int emojiType, final int target) {
        final CircleImageView emojiView = new CircleImageView(activity);
        switch (emojiType) {
            case 1: {
                emojiView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_melratec_emoji_tears_of_joy));
                break;
            }
            case 2: {
                emojiView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_melratec_emoji_cry));
                break;
            }
            case 3: {
                emojiView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_melratec_emoji_angry));
                break;
            }
            case 4: {
                emojiView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_melratec_emoji_heart_eyes));
                break;
            }
        }
        emojiView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(35.0F), ScreenUtil.dpToPx(35.0F)));
        // The flight ends on the layout it started in, also when the page's views are released.
        final RelativeLayout rootLy = mRootLy;
        rootLy.addView(emojiView);
        Path path = new Path();
        int[] org = new int[2];
        int offsetX;
        int offsetY;
        if (target == 8193) {
            mSelfImageView.measure(0, 0);
            mSelfImageView.getLocationInWindow(org);
            // Half the avatar size minus 17 dp, about half of the 35 dp emoji. A 200 px avatar at
            // density 3 gives 100 - 51 = 49 px. startX adds this offset to the avatar's left edge,
            // and startY subtracts it from the avatar's top.
            offsetX = mSelfImageView.getWidth() / 2 - ScreenUtil.dpToPx(17.0F);
            offsetY = mSelfImageView.getHeight() / 2 - ScreenUtil.dpToPx(17.0F);
        } else {
            mOpponentImageView.measure(0, 0);
            mOpponentImageView.getLocationInWindow(org);
            offsetX = mOpponentImageView.getWidth() / 2 - ScreenUtil.dpToPx(17.0F);
            offsetY = mOpponentImageView.getHeight() / 2 - ScreenUtil.dpToPx(17.0F);
        }

        int startX = org[0] + offsetX;
        int startY = org[1] - offsetY;
        path.moveTo((float) startX, (float) startY);
        // Trace of emojiRemaining: at 3, 2 and 1 the emoji curves 100 px to the left, and at 0, -1
        // and -2 it curves 100 px to the right. The third right flight resets the counter to 3.
        // Either way the flight ends 450 px below its start, passing near a control point 150 px
        // down.
        if (this.emojiRemaining > 0) {
            path.quadTo((float) (startX - 100), (float) (startY + 150), (float) (startX - 100), (float) (startY + 450));
            --this.emojiRemaining;
        } else {
            path.quadTo((float) (startX + 100), (float) (startY + 150), (float) (startX + 100), (float) (startY + 450));
            --this.emojiRemaining;
            if (this.emojiRemaining == -3) {
                this.emojiRemaining = 3;
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Removing the view on both end and cancel keeps finished or cancelled emojis from piling
        // up in the layout.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation){
                rootLy.removeView(emojiView);
            }

            @Override
            public void onAnimationRepeat(Animator animation){

            }

            @Override
            public void onAnimationStart(Animator animation){

            }

            @Override
            public void onAnimationCancel(Animator animation){
                rootLy.removeView(emojiView);
            }
        });
        // PathMeasure turns the animated fraction into a point along the curve. Fraction 0.5, for
        // example, places the emoji at half the curve's length.
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        final float[] position = new float[2];
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(pathMeasure.getLength() * fraction, position, (float[]) null);
                emojiView.setX(position[0]);
                emojiView.setY(position[1]);
            }
        });
        Animator alphaAnimator = ObjectAnimator.ofFloat(emojiView, "alpha", new float[]{1.0F, 0.0F});
        // Movement and fade share the 3000 ms duration and the linear interpolator, so the emoji
        // is half transparent at mid-flight.
        animatorSet.playTogether(new Animator[]{valueAnimator, alphaAnimator});
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(3000L);
        animatorSet.start();
    }

    //等待对手，倒计时结束后离开房间
    public final void startWaitCountdown() {
        // Cancelling the previous timer first keeps two tickers from running at once. The wait
        // text then replaces the play-again button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mWaitOpponent.setVisibility(View.VISIBLE);
        mPlayAgain.setVisibility(View.GONE);

        // The 24-hour timer serves only as a one-second ticker. secondsLeft starts at 4 and is
        // decremented before display. Because the first tick arrives at start, the text reads 3,
        // 2, 1, 0, and the room is left about three seconds after the call.
        countDownTimer = new CountDownTimer(3600 * 24 * 1000, 1000) {
            int secondsLeft = 4;

            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft = secondsLeft - 1;
                if (mWaitOpponent != null) {
                    mWaitOpponent.setText(MelraTecApplication.getInstance().getString(R.string.game_result_leave).concat("  (").concat(String.valueOf(secondsLeft)).concat(")"));
                }
                if (secondsLeft == 0) {
                    // While paused is set, the count restarts from 3 instead of leaving. The room
                    // is left only on a tick that reaches 0 while not paused.
                    if (!paused) {
                        pageHost.actionListener.onLeaveRoom();
                        countDownTimer.cancel();
                    } else {
                        secondsLeft = 3;
                        if (mWaitOpponent != null) {
                            mWaitOpponent.setText(MelraTecApplication.getInstance().getString(R.string.game_result_leave).concat("  (").concat(String.valueOf(secondsLeft)).concat(")"));
                        }
                    }
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (waitingForOpponent) {
            startWaitCountdown();
        }

        // Each result loads its own raw sound, and the listener set after the load plays it once
        // loading completes. A null or empty result loads nothing.
        if (pendingSound) {
            String result = null;
            if(gameResult != null){
                result = gameResult.result;
            }

            if (!TextUtils.isEmpty(result)) {
                int soundId;
                if ("win".equals(result)) {
                    soundId = soundPool.load(activity, R.raw.melratec_pk_result_win, 1);
                } else if ("lose".equals(result)) {
                    soundId = soundPool.load(activity, R.raw.melratec_pk_result_lose, 1);
                } else {
                    soundId = soundPool.load(activity, R.raw.melratec_pk_result_draw, 1);
                }
                final int finalVar = soundId;
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        if (finalVar != -1) {
                            soundPool.play(finalVar, 1.0F, 1.0F, 1, 0, 1.0F);
                        }

                    }
                });
            }
        }
        // Cleared even when no sound was loaded, so later resumes never try again.
        pendingSound = false;
    }

    @Override
    public final boolean isBackIntercepted() {
        // Always returns false after notifying, so the router pops the page. Room mode leaves the
        // room; otherwise leave_room is sent only when a listener exists.
        if (source == 2){
            pageHost.actionListener.onLeaveRoom();
        }else if (pageHost != null && pageHost.actionListener != null) {
            // Outside room mode back also leaves: the game side is told through leave_room.
            pageHost.actionListener.onLeaveRoom();
        }
        return false;
    }

    @Override
    public final void onLeave() {
        // Called when the router hides the page: drops a pending popup dismissal and stops any
        // wait countdown and the AI opponent's emoji replies.
        super.onLeave();
        if (emojiTimer != null) {
            emojiTimer.dispose();
        }
        if (uiHandler != null) {
            // Only message 0 is removed here. Runnables already posted by the emoji stream stay
            // queued until onDestroy.
            uiHandler.removeMessages(0);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Setting it to null lets startWaitCountdown and onDestroy see that no timer is
            // running.
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        // The activity's end releases the views without hiding the page first: the emoji replies,
        // and whatever they posted, stop here too.
        if (emojiTimer != null) {
            emojiTimer.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (soundPool != null) {
            // Releasing frees the loaded result sound and its streams.
            soundPool.release();
        }
        // A null token removes every message and runnable still queued on uiHandler, including the
        // bubble dismissal and emoji posts that have not run yet.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Click handler that checks the network and then asks the listener to show the opponent
     * record. The avatar listener in attach instead routes there itself. It keeps a strong
     * reference to the page in page.
     */
    static final class OpponentRecordClickListener implements View.OnClickListener {
        final GameResultPage page;

        OpponentRecordClickListener(GameResultPage page) {
            this.page = page;
        }

        @Override
        public final void onClick(View view) {
            if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                NetworkUtils.showNetworkUnavailablePopup(page.activity);
                return;
            }
            page.pageHost.actionListener.showOpponentRecord();
        }
    }
}
