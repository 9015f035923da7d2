/*
 * Shows the battle waiting screen: the user's avatar and name, the room name, a 60-second
 * countdown and, once matched, the opponent. attach sets up the title bar, the avatars, a confirm
 * dialog on the back icon and the countdown. The controller calls setRoomId and showOpponent,
 * which both do nothing once the activity is finishing or destroyed. onLeave stops the countdown
 * and makes the time text visible again, ready for a later attach.
 */
package com.melratec.game.main.room.battlewait;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.widget.ConfirmDialog;
import com.melratec.game.main.router.Screen;
import com.melratec.game.security.UserSession;

import ks.cm.antivirus.common.ui.RoundImageView;

public class BattleWaitPage extends AbstractPage {
    Activity activity;
    /**
     * The back dialog checks this for null, but onClick uses it without a check.
     */
    public BattleWaitController controller;
    /**
     * A new dialog is created on each tap of the back icon, and its listeners dismiss that current
     * one.
     */
    ConfirmDialog dialog;
    @BindView(R.id.battle_img_left)
    RoundImageView imgViewLeft;
    @BindView(R.id.battle_img_right)
    RoundImageView imageViewRight;
    @BindView(R.id.title_bar_img)
    ImageView mTitleBarImg;
    @BindView(R.id.titlebar_text)
    TextView mTitleBarText;
    @BindView(R.id.battle_wait_room_id)
    TextView mRoomTv;
    @BindView(org.cocos2dx.lib.R.id.my_name)
    TextView mMyName;
    @BindView(R.id.opponent_name)
    TextView mOpponentName;
    @BindView(R.id.battle_wait_title)
    TextView mBattleText;
    @BindView(R.id.battle_wait_room)
    LinearLayout mBattlewaitRoomLy;
    @BindView(R.id.ready_for_battle)
    TextView mReadyForBattle;
    @BindView(R.id.title_layout)
    View mTitleBackground;
    @BindView(R.id.time_left_tv)
    TextView mTimeLeftTv;
    private CountDownTimer countDownTimer;

    public BattleWaitPage(ViewGroup parent, Activity activity) {
        super(parent);
        this.activity = activity;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        mTitleBackground.setBackgroundColor(activity.getResources().getColor(R.color.result_background));

        mTitleBarImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_melratec_navigation_icon_back_white));
        mTitleBarText.setTextColor(activity.getResources().getColor(org.cocos2dx.lib.R.color.white));
        mTitleBarText.setText(" ");

        imgViewLeft.setMode(1);
        imgViewLeft.setType(2);
        imgViewLeft.setBorderRadius(50);
        // Glide loads the user's avatar asynchronously, tied to the activity's lifecycle.
        Glide.with(activity).load(UserSession.getInstance().getAvatarUrl()).into(imgViewLeft);
        mMyName.setText(UserSession.getInstance().getDisplayName());
        imageViewRight.setMode(1);
        imageViewRight.setType(2);
        imageViewRight.setBorderRadius(50);



        // asks for confirmation before leaving the waiting room
        mTitleBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Confirming asks the controller to go back and then dismisses. Cancelling, or
                // touching outside the dialog, only closes it.
                dialog = new ConfirmDialog(activity);
                dialog.title = "提示";
                dialog.message = "中途离开将作废，确认离开么?";
                dialog.yesText = "确定";
                dialog.yesListener = new ConfirmDialog.OnYesListener() {
                    @Override
                    public final void onYes() {
                        if (controller != null) {
                            controller.onClickBack();
                        }
                        dialog.dismiss();
                    }
                };
                dialog.noText = "取消";
                dialog.noListener = new ConfirmDialog.OnNoListener() {
                    @Override
                    public final void onNo() {
                        dialog.dismiss();
                    }
                };

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // Ticks every 1000 ms over 60000 ms and shows whole seconds, because integer division
        // drops the fraction: 59,600 ms shows "59s". onFinish is empty, so reaching zero changes
        // nothing.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public final void onTick(long millisUntilFinished) {
                // Checked because unbind sets the view field to null while the timer may still
                // tick.
                if (mTimeLeftTv != null) {
                    mTimeLeftTv.setText(millisUntilFinished / 1000 + "s");
                }
            }

            @Override
            public final void onFinish() {
            }
        };
        countDownTimer.start();


    }

    @Override
    protected final int getLayoutId() {
        return R.layout.room_battle_wait;
    }

    @Override
    public final void applyBackground(boolean immersive, Drawable drawable) {
        // The passed drawable is ignored, and this page's own background is always applied. The
        // immersive flag is still passed through.
        super.applyBackground(immersive, activity.getResources().getDrawable(R.drawable.melratec_vs_img_bg));

    }

    /**
     * Static, so the controller can show it without a page reference.
     */
    public static void showNoNetworkToast() {
        Toast.makeText(MelraTecApplication.getInstance().getApplicationContext(), "无可用网络，无法加入游戏", Toast.LENGTH_SHORT).show();
    }


    /**
     * Wired to the enter-game button by the view binding; it copies the shown room text into the
     * controller's roomName.
     */
    @OnClick
    public void onClick(View view) {
        controller.roomName = mRoomTv.getText().toString();
    }

    public final void setRoomId(String roomName) {
        // A reply can arrive after the activity is gone, and the guard skips touching its views
        // then.
        if (!isActivityAlive()) {
            return;
        }
        mRoomTv.setText(roomName);
    }



    public final void showOpponent(String imgUrl, String name) {
        if (!isActivityAlive()) {
            return;
        }
        Glide.with(activity).load(imgUrl).into(imageViewRight);
        mOpponentName.setText(name);
        // Stopping the timer and hiding the room row and title swaps the screen to its ready
        // state; onLeave restores only the time text.
        cancelCountDown();
        mTimeLeftTv.setVisibility(View.GONE);
        mBattlewaitRoomLy.setVisibility(View.GONE);
        mBattleText.setVisibility(View.GONE);
        mReadyForBattle.setVisibility(View.VISIBLE);

    }

    @Override
    public final void onLeave() {
        super.onLeave();
        cancelCountDown();
        if (mTimeLeftTv != null) {
            mTimeLeftTv.setVisibility(View.VISIBLE);
        }

    }

    private boolean isActivityAlive() {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17; on older versions, an activity that is not
        // finishing counts as alive.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Setting the field to null makes repeated calls, from showOpponent and then onLeave,
            // do nothing.
            countDownTimer = null;
        }
    }
}
