/*
 * Hosts the energy meter: an outline track, an inner progress track that carries a Lottie ball,
 * and three BallContainer slots. startProgress drives a main-thread ticker that raises progress,
 * redraws the inner track and passes the amount to the controller set through setCashCtrl. That
 * controller must be set before the ticker runs or a slot is tapped. setCheckedStatus lights 0 to
 * 3 slots, and a tap on any slot sends reports and opens AdEmptyActivity, telling it whether any
 * slot was lit.
 */
package com.melratec.game.cash.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.logic.stats.CoinBallStat;
import com.melratec.game.cash.AdEmptyActivity;
import com.melratec.game.cash.CashEnergyController;
import com.melratec.game.cn.R;
import com.melratec.game.cn.report.AdNeedReport;
import com.melratec.game.main.app.ProcessType;
import com.melratec.game.main.report.GameTabReport;
import com.drarivik.log.AppLog;

public class CashEnergyContainer extends RelativeLayout implements View.OnClickListener {

    public BallContainer firstBall, secondBall, thirdBall;
    public SquareProgressView inLineView;
    private SquareProgressView outLineView;
    /**
     * Meter value on the 0 to 100 scale SquareProgressView uses; startProgress does not reset it,
     * so each run continues from where the last one stopped.
     */
    public double progress;
    public CashEnergyController cashCtrl;
    public boolean isGame;
    public OnTipChangeListener tipChangeListener;
    private View rootView;
    private LottieAnimationView progressAnim;
    private int tickCount = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs every 100 ms, and each tick adds 100/600, about 0.167, so a full run of 100 ticks adds
     * about 16.7 over 10 seconds. Starting at 50, a run ends near 66.7 with the ball hidden.
     * Starting at 95, progress reaches 100 after about 30 ticks and the next tick calls
     * step(false). Neither stopping branch reposts, so the ticker ends there.
     */
    private Runnable progressTicker = new Runnable() {
        @Override public void run() {
            if (progress >= 100 || tickCount >= 100) {
                if (progress >= 100) {
                    cashCtrl.step(false);
                } else if (tickCount == 100) {
                    inLineView.hideBall();
                }
            } else {
                tickCount++;
                progress += 100f / 600;
                inLineView.updateProgress(progress, true);
                cashCtrl.setAmount(progress);
                handler.postDelayed(this, 100);
            }
        }
    };

    public CashEnergyContainer(Context context) {
        this(context, null);
    }

    public CashEnergyContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CashEnergyContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cash_engery_view, this);
        progressAnim = (LottieAnimationView) rootView.findViewById(R.id.progress_anim_view);
        progressAnim.loop(true);
        outLineView = (SquareProgressView) rootView.findViewById(R.id.out_line_view);
        inLineView = (SquareProgressView) rootView.findViewById(R.id.in_line_view);
        outLineView.setOutline(true);
        // Draws the starting value without the ball; the inner track needs the Lottie view set
        // below before any redraw with nonzero progress.
        inLineView.updateProgress(progress, false);
        inLineView.setLottie(progressAnim);
        firstBall = (BallContainer) rootView.findViewById(R.id.first_ball_view);
        secondBall = (BallContainer) rootView.findViewById(R.id.second_ball_view);
        thirdBall = (BallContainer) rootView.findViewById(R.id.third_ball_view);
        firstBall.setOnClickListener(this);
        secondBall.setOnClickListener(this);
        thirdBall.setOnClickListener(this);
    }

    public void setIsGame(boolean game) {
        this.isGame = game;
    }

    /**
     * Clearing all pending callbacks first keeps a single ticker chain alive when this is called
     * again mid-run.
     */
    public final void startProgress() {
        tickCount = 0;
        handler.removeCallbacksAndMessages(null);
        handler.post(progressTicker);
    }

    /**
     * The argument is the number of lit slots, not the meter value. Slots light in order with no
     * join animation, and any value outside 0 to 3 changes nothing.
     */
    public void setCheckedStatus(int progress) {
        if (progress == 1) {
            firstBall.playAnimation(true, false);
            secondBall.playAnimation(false, false);
            thirdBall.playAnimation(false, false);
        } else if (progress == 2) {
            firstBall.playAnimation(true, false);
            secondBall.playAnimation(true, false);
            thirdBall.playAnimation(false, false);
        } else if (progress == 3) {
            firstBall.playAnimation(true, false);
            secondBall.playAnimation(true, false);
            thirdBall.playAnimation(true, false);
        } else if (progress == 0) {
            firstBall.playAnimation(false, false);
            secondBall.playAnimation(false, false);
            thirdBall.playAnimation(false, false);
        }
    }

    public void setCashCtrl(CashEnergyController cashCtrl) {
        this.cashCtrl = cashCtrl;
    }

    public final void stopProgress() {
        handler.removeCallbacksAndMessages(null);
        inLineView.hideBall();
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.first_ball_view || id == R.id.second_ball_view || id == R.id.third_ball_view) {
            AppLog.logToFile("CashEnergyContainer", "click ball");
            CashEnergyController ctrl = cashCtrl;
            // A tap counts as lit if any slot is lit, whichever slot was tapped.
            boolean ballChecked = firstBall.ballView.highLight || secondBall.ballView.highLight || thirdBall.ballView.highLight;
            AppLog.logToFile("CashEnergyCtrl", "doTapTaskIfNeed GamePro:" + ProcessType.isGameProcess() + "|" + ballChecked);
            byte source;
            // The game centre page, when present, is refreshed before its source is read. Otherwise
            // the controller's state is used as the source.
            if (ctrl.gameCenterCtrl != null) {
                ctrl.gameCenterCtrl.updateLoadingItem();
                source = ctrl.gameCenterCtrl.sourceType;
            } else {
                source = ctrl.state;
            }
            new GameTabReport((byte) 5, "0", source).report();
            // The second byte is 1 inside the game and 2 elsewhere, following setIsGame;
            // cashCtrl.count is cast to a byte.
            new CoinBallStat((byte) 1, (byte) (isGame ? 1 : 2), (byte) cashCtrl.count).report();
            AdNeedReport.report(" ", (byte) 1, (byte) 1);
            // A lit ball runs the earn-coin task; with none lit the host shows the "more coins" dialog.
            Intent tapTask = new Intent(getContext(), AdEmptyActivity.class).putExtra("check_flag", ballChecked);
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the view's context is not an
            // Activity.
            getContext().startActivity(tapTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
    /**
     * Consumes every touch that reaches the container itself, so touches outside the slots are not
     * passed to views beneath it.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setOnTipChangeListener(OnTipChangeListener onTipChangeListener) {
        this.tipChangeListener = onTipChangeListener;
    }

    /**
     * Callback held in tipChangeListener; CashRootView registers one that shows the coins-full
     * tip.
     */
    public interface OnTipChangeListener {
        void onTipChange();
    }
}
