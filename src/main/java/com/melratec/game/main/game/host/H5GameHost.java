/*
 * Acts as the native side of an H5 game page. The web platform calls it to set up, pause, resume
 * and tear down the page, and it answers with a floating cash overlay, score uploads, share
 * dialogs and treasure prompts. initFromIntent registers a game event receiver on the current web
 * activity and may schedule a treasure check. createView builds the draggable overlay, whose
 * energy container and CashController are then driven by the touch, resume, pause and destroy
 * callbacks. Scores go out through ScoreUploader with this object as the callback and come back in
 * onResult, which shows the result popup only for the game currently playing. onDestroyHost undoes
 * the registrations and clears the overlay fields.
 */
package com.melratec.game.main.game.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syrevan.com.zenvovik.AppState;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.syrevan.com.zenvovik.receiver.GameEventReceiver;
import com.melratec.game.cash.CashController;
import com.melratec.game.cash.widget.CashEnergyContainer;
import com.melratec.game.cash.widget.CashTreasureContainer;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.GameScoreResultBean;
import com.melratec.game.main.game.bean.ShareInfoBean;
import com.melratec.game.main.game.score.GameScoreResultPopup;
import com.melratec.game.main.game.score.ScoreUploader;
import com.melratec.game.main.game.share.dialog.ShareDialogPresenter;
import com.melratec.game.main.game.share.dialog.ShareDialogTask;
import com.melratec.game.main.game.state.GameState;
import com.melratec.game.main.manager.GameManager;
import com.melratec.game.main.page.main.MainPageEvent;
import com.melratec.game.main.receiver.HomeKeyReceiver;
import com.melratec.game.main.report.GameExitReporter;
import com.melratec.game.main.sp.SharedPrefsHelper;
import com.melratec.game.main.toast.ToastHelper;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.widget.DragLayout;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.h5platform.client.ActivityTracker;
import com.pelvito.sdk.h5platform.client.GameHostCallback;
import com.pelvito.sdk.h5platform.client.PelviToWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.sdk.GameSdk;
import app.sdk.SdkFlags;

/**
 * Host callbacks for the H5 game page: scores, sharing and the cash overlay.
 */
public final class H5GameHost implements GameEventReceiver.GameEventListener,
        ScoreUploader.BundleCallback, HomeKeyReceiver.HomeKeyListener, GameHostCallback {

    /**
     * Tells the platform that sharing is supported. A new map is built on each call, so a caller
     * can change it without affecting later calls.
     */
    @Override
    public final Map<String, Object> getFeatures() {
        Map<String, Object> features = new HashMap<>();
        features.put("support_share", true);
        return features;
    }

    private HomeKeyReceiver homeKeyReceiver;
    CashController cashCtrl;
    private GameEventReceiver gameEventReceiver;
    /**
     * Counts ACTION_MOVE events since the last energy tick. It is reset to zero in initFromIntent
     * and after each tick.
     */
    private int touchCount;
    private CashTreasureContainer treasureContainer;
    CashEnergyContainer energyContainer;
    /**
     * Created once so that the same instance can be posted in initFromIntent and removed in
     * onDestroyHost. It runs the treasure check with the interval check on.
     */
    private Runnable delayedTask;
    private DragLayout containerView;
    /**
     * Launch source read from the intent extra. It is also pushed into the cash controller as a
     * byte when one exists.
     */
    private int fromType;

    public H5GameHost() {
        touchCount = 0;

        delayedTask = new Runnable() {
            @Override
            public final void run() {
                checkTreasureGuide(true);
            }
        };
    }

    @Override
    public final void initFromIntent(Intent intent) {
        if (null != intent) {
            fromType = intent.getIntExtra("extra_from", 0);
            if (null != cashCtrl) {
                // This only reaches the controller if createView has already built it. The byte
                // cast wraps values outside -128..127, so an extra of 300 is stored as 44.
                cashCtrl.energyLevel = ((byte) fromType);
            }
        }
        // A fresh receiver is made on each call and bound to this host before it is registered, so
        // events reach onGameEvent. Registration is skipped when the web activity reference is
        // missing or cleared.
        touchCount = 0;
        gameEventReceiver = new GameEventReceiver();
        gameEventReceiver.listener = this;
        GameState.retryCount = 0;
        if (null != PelviToWebViewActivity.activityRef && null != PelviToWebViewActivity.activityRef.get()) {
            GameEventReceiver.register(PelviToWebViewActivity.activityRef.get(), gameEventReceiver);
        }
        // The delayed check runs ten seconds later unless onDestroyHost removes it first.
        if (AppState.getInstance().isTreasureEnabled()) {
            MelraTecApplication.getInstance().mainHandler.postDelayed(delayedTask, 10000L);
        }
    }

    @Override
    public final void onIdle() {

    }

    @Override
    public final void onGameExit(Map<String, Object> features) {
        String gameId = (String) features.get("KEY_GAMETITLE");
        long playTime = (long) features.get("KEY_PLAYTIME");
        // Play time is cast to int and then divided by 1000, so 65432 is reported as "65".
        GameExitReporter reporter = new GameExitReporter(gameId, String.valueOf((int) playTime / 1000));
        reporter.report();
        // Dismisses and drops the share presenter, so the next showShare builds a new one bound to
        // whichever activity is current at that point.
        if (null != shareHelper) {
            ShareDialogPresenter presenter = shareHelper;
            presenter.dismiss();
            if (null != presenter.dialog) {
                presenter.dialog = null;
            }
            shareHelper = null;
        }
        TreasureManager.getInstance().resetIfEnabled();

    }

    @Override
    public final void onDestroyHost() {
        GameManager.getInstance().getEventBus().post(new MainPageEvent());
        TreasureManager.getInstance().showBoxDialog();

        // Cash state is saved before the controller is dropped. Clearing energyContainer also
        // makes any ShowTreasureTask still queued do nothing when it runs.
        if (null != cashCtrl) {
            cashCtrl.saveState();
            cashCtrl = null;
        }
        if (null != energyContainer) {
            energyContainer.stopProgress();
            energyContainer = null;
        }
        if (null != containerView) {
            containerView = null;
        }
        if (null != PelviToWebViewActivity.activityRef && null != PelviToWebViewActivity.activityRef.get()) {
            GameEventReceiver.unregister(PelviToWebViewActivity.activityRef.get(), gameEventReceiver);
        }
        GameScoreResultPopup gameResult = GameScoreResultPopup.InstanceHolder.getInstance();
        gameResult.dismissScoreResult(PelviToWebViewActivity.activityRef);
        // Stops a pending ten-second treasure check from running after teardown.
        MelraTecApplication.getInstance().mainHandler.removeCallbacks(delayedTask);
    }

    @Override
    public final void saveTableData(String id, String data, boolean upload) {
        if (AppLog.isDebug()) {
            new StringBuilder("table=").append(id).append(",")
                    .append("data=").append(data).append(", ")
                    .append("force=").append(upload);
        }
        // Empty ids and ids starting with "cmsecurity" are dropped. All others go to the SDK model
        // factory with the upload flag unchanged.
        if (!TextUtils.isEmpty(id) && !id.startsWith("cmsecurity")) {
            GameSdk.getInstance().modelFactory.report(id, data, upload);
        }

    }

    /**
     * Share dialog presenter, created lazily by showShare and cleared in onGameExit. It keeps the
     * activity reference it was first built with.
     */
    private ShareDialogPresenter shareHelper;

    /**
     * Parses the share info JSON and shows the share dialog on the current game activity.
     *
     * @param shareInfo share data.
     */
    @Override
    public final void showShare(final String shareInfo) {
        try {
            // A parse failure or a missing data payload ends the call without showing a dialog.
            // Any exception is caught and printed rather than passed to the caller.
            ApiResponse<ShareInfoBean> response = JsonUtils.parseObject(shareInfo, ShareInfoBean.class);

            ShareInfoBean data = null;
            if (null != response) {
                data = response.data;
            }
            WeakReference<Activity> activity = ActivityTracker.getInstance().getActivityRef();
            if (null == data || null == activity || null == activity.get()) {
                return;
            }

            if (null == shareHelper) {
                shareHelper = new ShareDialogPresenter(activity, data);
            }
            // When the presenter is reused, only its share data is replaced. The dialog is shown
            // by a task posted to the presenter's own handler, not directly from here.
            shareHelper.shareInfo = data;
            ShareDialogPresenter presenter = shareHelper;
            presenter.handler.post(new ShareDialogTask(presenter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTouchCount(MotionEvent event) {
        // A press starts energy progress at once, while moves add up. The 200th move since the
        // last reset starts progress and sets the counter back to zero, so 450 moves give two
        // ticks and leave 50 counted.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            collectEnergy();
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // Every 200 move events count as one more energy tick.
            touchCount = touchCount + 1;
            if (touchCount >= 200) {
                collectEnergy();
                touchCount = 0;
            }
        }
    }

    private void collectEnergy() {
        // Does nothing until createView has built the overlay, or after onDestroyHost has cleared
        // it.
        if (null != energyContainer) {
            energyContainer.startProgress();
        }
    }

    @Override
    public final void reportScore(int mode, int score, int level, boolean isWin) {
        String txt = "mode:" + mode + " score:" + score + " level:" + level + " isPass:" + isWin;
        // The score summary is shown as a toast only when the SDK verbose flag is on.
        if (SdkFlags.verbose) {
            ToastHelper.show(txt);
        }
        // The bean gets the current game id from GameState, type 1 and zero times. A win maps to
        // ispass 1 and a loss to 0. Passing this host as the callback routes the upload result to
        // onResult.
        ScoreBean scoreBean = new ScoreBean();
        scoreBean.gameType = 1;
        scoreBean.gameid = GameState.currentGameId;
        scoreBean.type = mode;
        scoreBean.score = score;
        scoreBean.level = level;
        scoreBean.ispass = isWin ? 1 : 0;
        scoreBean.times = 0;
        ScoreUploader.getInstance().uploadScore(scoreBean, this);
    }

    @Override
    public final void onResumeHost() {
        // The reload here pairs with the saveState in onPauseHost. This check runs with the
        // interval check off, unlike the delayed check scheduled in initFromIntent.
        if (null != cashCtrl) {
            cashCtrl.reload();
        }
        checkTreasureGuide(false);
        // The home key receiver is created once, registered on every resume and unregistered on
        // each pause. GameState.ready follows the same window.
        if (null == homeKeyReceiver) {
            homeKeyReceiver = new HomeKeyReceiver(this);
        }
        homeKeyReceiver.register();
        GameState.ready = true;
        GameScoreResultPopup.InstanceHolder.getInstance();
    }

    @Override
    public final void onPauseHost() {
        if (null != homeKeyReceiver) {
            homeKeyReceiver.unregister();
        }
        if (null != cashCtrl) {
            cashCtrl.saveState();
        }
        GameState.ready = false;
        GameScoreResultPopup.InstanceHolder.getInstance();
    }

    @Override
    public final Context getAppContext() {
        return MelraTecApplication.getInstance().getApplicationContext();
    }

    /**
     * Asks TreasureManager to add a treasure. On success it reads and then clears the guide flag,
     * so only the first success after the flag was set requests the guide. The treasure is shown
     * three seconds later through ShowTreasureTask, which does nothing if the energy container is
     * gone or hidden by then.
     */
    final void checkTreasureGuide(boolean checkInterval) {
        TreasureManager.getInstance().addTreasure(new TreasureManager.TreasureCallback() {
            @Override
            public final void onResult(boolean succ, int code, int seconds, String msg) {
                if (succ) {
                    H5GameHost host = H5GameHost.this;
                    boolean guide = SharedPrefsHelper.getInstance(1).getBoolean("need_treasure_guide", false);
                    SharedPrefsHelper.getInstance(1).putBoolean("need_treasure_guide", false);
                    MelraTecApplication.getInstance().mainHandler.postDelayed(new ShowTreasureTask(host, guide), 3000L);
                }
            }
        }, checkInterval);
    }

    @Override
    public final void onGameEvent(String eventId, Bundle bundle) {
        // Events that arrive when the web activity is gone or finishing are ignored, because the
        // popup is shown on that activity.
        if (null == PelviToWebViewActivity.activityRef || null == PelviToWebViewActivity.activityRef.get()
                || PelviToWebViewActivity.activityRef.get().isFinishing()) {
            return;
        }
        if ("event_double_coin".equals(eventId)) {
            if (null != bundle) {
                int originalScore = bundle.getInt("bundle_score");
                String doubleScore = bundle.getString("bundle_double_coin");
                String totalScore = bundle.getString("bundle_total_coin");
                // A double-coin result is shown only when the doubled amount string is non-empty.
                // The original score defaults to 0 if it is missing from the bundle.
                if (!TextUtils.isEmpty(doubleScore)) {
                    GameScoreResultPopup popup = GameScoreResultPopup.InstanceHolder.getInstance();
                    popup.showDoubleCoinResult(PelviToWebViewActivity.activityRef, originalScore, doubleScore, totalScore);
                }
            }
        } else if ("event_exception".equals(eventId)) {
            // Failures are passed to the popup with code 1 and the raw bundle, which may be null.
            GameScoreResultPopup scoreResultPopup = GameScoreResultPopup.InstanceHolder.getInstance();
            scoreResultPopup.handleUploadResult(1, bundle);
        }
        AppLog.isDebug();
    }

    @Override
    public final View createView() {
        // Returns null, meaning no overlay, when there is no tracked activity or cash is disabled.
        // The overlay fields then stay unset, and the cash and energy calls elsewhere skip their
        // work.
        WeakReference<Activity> ref = ActivityTracker.getInstance().getActivityRef();
        if (null == ref || null == ref.get()) {
            return null;
        }

        if (!AppState.getInstance().isCashEnabled()) {
            return null;
        }
        Context context = ActivityTracker.getInstance().getActivityRef().get();
        // A full-screen drag layout holds the treasure container pinned to the right edge. The
        // energy container is looked up inside it by id, and the controller and the energy
        // container are given references to each other.
        containerView = new DragLayout(context);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(params);

        treasureContainer = new CashTreasureContainer(context);
        energyContainer = (CashEnergyContainer) treasureContainer.findViewById(R.id.cash_container);
        energyContainer.setIsGame(true);

        containerView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        treasureContainer.setLayoutParams(containerParams);
        treasureContainer.setClickable(true);

        containerView.addView(treasureContainer);

        cashCtrl = new CashController(context, energyContainer);
        energyContainer.setCashCtrl(cashCtrl);

        return containerView;
    }

    @Override
    public final void onResult(Bundle data) {
        // The popup is shown only when both ids are non-empty and equal. A result for any other
        // game id is only logged.
        String gameId = data.getString("bundle_game_id");

        GameScoreResultBean result = data.getParcelable("bundle_game_result");
        ScoreBean scoreBean = data.getParcelable("bundle_game_score");

        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(GameState.currentGameId) && GameState.currentGameId.equals(gameId)) {
            GameScoreResultPopup popup = GameScoreResultPopup.InstanceHolder.getInstance();
            popup.showScoreResult(PelviToWebViewActivity.activityRef, scoreBean, result);
            AppLog.log("H5GameHost", "handleNormalShow");
        } else {
            AppLog.log("H5GameHost", "gameId:" + GameState.currentGameId + ", g:" + gameId);
        }
    }
}
