/*
 * Hosts an H5 game running in a web view activity by answering the SDK's lifecycle, touch, score,
 * share and event callbacks. onNewIntent reads the launch extras and sets four feature switches
 * (energy, treasure, score upload, PK score); all four start false, so they stay off until an
 * intent is read. Those switches decide what createAdView builds (treasure float, PK countdown),
 * whether scores are uploaded and whether treasure requests are sent. onGameCreate registers the
 * event receiver and may schedule the first treasure request, onBackPressed undoes that work, and
 * activity resume/pause pair the home-key receiver with reloading and saving energy.
 */
package com.melratec.game.main.game.h5host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.syrevan.com.zenvovik.receiver.GameEventReceiver;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.PKRoomActivity;
import com.melratec.game.cash.CashEnergyController;
import com.melratec.game.cash.CountdownTimerHelper;
import com.melratec.game.cash.TreasureFloatController;
import com.melratec.game.cash.widget.CashEnergyContainer;
import com.melratec.game.cn.R;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.ShareInfoBean;
import com.melratec.game.main.game.score.GameScoreResultManager;
import com.melratec.game.main.game.score.PkScoreManager;
import com.melratec.game.main.game.score.ScoreUploader;
import com.melratec.game.main.game.bean.GameScoreResultBean;
import com.melratec.game.main.game.share.helper.ShareHelper;
import com.melratec.game.main.game.share.helper.ShareDialogTask;
import com.melratec.game.main.game.state.GameState;
import com.melratec.game.main.page.main.HomePageHost;
import com.melratec.game.main.page.main.StrategyConfig;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.receiver.HomeKeyReceiver;
import com.melratec.game.main.report.GameTimeReport;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.widget.DragLayout;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.h5platform.client.ClientCallbacks;
import com.pelvito.sdk.h5platform.client.PelviToWebViewActivity;
import com.pelvito.sdk.h5platform.client.SdkRegistry;
import app.sdk.GameSdk;
import app.sdk.SdkFlags;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class H5GameHost implements GameEventReceiver.EventListener, HomeKeyReceiver.HomeKeyCallback, ClientCallbacks {

    private GameEventReceiver gameEventReceiver;

    private CashEnergyController cashController;
    private CashEnergyContainer energyContainer;
    TreasureFloatController treasureController;

    private int from;
    private int appId;
    private int subGroup;
    private GameBean gameBean; //pk数据
    private HomeKeyReceiver homeKeyReceiver;
    private ShareHelper shareHelper;
    /**
     * Counts move events since the last reset; onGameCreate sets it back to 0, and so does every
     * 200th move.
     */
    private int touchCount = 0;

    private DragLayout dragLayout;
    private ViewGroup treasureFloatView;

    private boolean energyEnabled = false;
    private boolean treasureEnabled = false;
    private boolean uploadScoreEnabled = false;
    private boolean pkScoreEnabled = false;

    /**
     * Builds a new map on each call, holding only the share-support flag set to true.
     */
    @Override
    public final Map<String, Object> getParams() {
        Map<String, Object> param = new HashMap<>();
        param.put("support_share", true);
        return param;
    }

    /**
     * Created only in createAdView when PK score is on, so every later use checks it for null
     * first.
     */
    private CountdownTimerHelper timerController;

    @Override
    public final void onNewIntent(Intent intent) {
        if (intent != null) {
            from = intent.getIntExtra("extra_from", 0);
            String appIdStr = intent.getStringExtra("extra_app_id");
            try {
                // A missing extra makes parseInt(null) throw NumberFormatException, which is
                // caught; appId then keeps its earlier value, 0 if no intent has been read yet.
                appId = Integer.parseInt(appIdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gameBean = intent.getParcelableExtra("obj_game_bean");
            subGroup = intent.getIntExtra("sub_group", 0);
            // Defaults to 0 when the extra is absent, and that value is passed as-is to each
            // StrategyConfig check below.
            final int params = intent.getIntExtra("h5_game_strategy", 0);

            // Energy, treasure and score upload each need withdrawing enabled and their strategy
            // bit set. The PK switch depends on the strategy bit alone.
            energyEnabled = true;
            if (!CashCenter.getInstance().isWithdrawEnabled()) {
                AppLog.logToFile("H5GameHost", "energy disable : oem");
                energyEnabled = false;
            } else if (!StrategyConfig.isEnergyEnabled(params)) {
                AppLog.logToFile("H5GameHost", "energy disable : strategy");
                energyEnabled = false;
            }

            treasureEnabled = true;
            if (!CashCenter.getInstance().isWithdrawEnabled()) {
                AppLog.logToFile("H5GameHost", "treasure disable : oem");
                treasureEnabled = false;
            } else if (!StrategyConfig.isTreasureEnabled(params)) {
                AppLog.logToFile("H5GameHost", "treasure disable : strategy");
                treasureEnabled = false;
            }


            uploadScoreEnabled = true;
            if (!CashCenter.getInstance().isWithdrawEnabled()) {
                AppLog.logToFile("H5GameHost", "upload score disable : oem");
                uploadScoreEnabled = false;
            } else if (!StrategyConfig.isUploadScoreEnabled(params)) {
                AppLog.logToFile("H5GameHost", "upload score disable : strategy");
                uploadScoreEnabled = false;
            }

            pkScoreEnabled = StrategyConfig.isPkScoreEnabled(params);
        }
    }

    @Override
    public final void onGameStart() {
        AppLog.logToFile("H5GameHost", "onStartGame:");
    }

    @Override
    public final void onGamePause() {
        AppLog.logToFile("H5GameHost", "onPauseGame:");
    }

    @Override
    public final void onGameResume() {
        AppLog.logToFile("H5GameHost", "onResumeGame:");
    }

    @Override
    public final void onGameOver() {
        AppLog.logToFile("H5GameHost", "onGameOver:");
    }

    @Override
    public final void onGameLoaded() {
        AppLog.logToFile("H5GameHost", "onGameLoadCompleted:");
    }

    @Override
    public final void onGameCreate() {
        AppLog.logToFile("H5GameHost", "onBeginGame:");
        // Per-game state is reset here so counts from an earlier session do not carry over.
        touchCount = 0;
        gameEventReceiver = new GameEventReceiver();
        gameEventReceiver.listener = this;
        GameState.launchCount = 0;
        // The receiver is registered only while the web view activity is still live; otherwise
        // onEvent gets no broadcasts for this game.
        if(PelviToWebViewActivity.activityRef != null && PelviToWebViewActivity.activityRef.get() != null ) {
            GameEventReceiver.registerReceiver(PelviToWebViewActivity.activityRef.get(), gameEventReceiver);
        }
        // The first treasure request fires 10 s after creation as a new request, and only for a
        // treasure newbie. onBackPressed removes this pending post so it cannot run after exit.
        if (treasureEnabled && CashCenter.getInstance().isTreasureNewbie()) {
            MelraTecApplication.getInstance().mainHandler.postDelayed(showTreasureRunnable, 10000L);
        }
    }

    @Override
    public final void onSessionEnd(Map<String, Object> params) {
        AppLog.logToFile("H5GameHost", "onExitGame:" );
        // Both keys must be present: a missing play time unboxes null and throws, and the cast
        // needs a Long value.
        final String title = (String) params.get("KEY_GAMETITLE");
        final long duration = (long) params.get("KEY_PLAYTIME");
        // The cast applies to duration before the division, so milliseconds become seconds as a
        // string, for example 125000 becomes "125".
        new GameTimeReport(title, String.valueOf((int) duration / 1000)).report();
        //新手任务
        if (duration / 1000 / 60 >= 3 && energyEnabled && treasureEnabled && !uploadScoreEnabled) {
            MissionManager.getInstance()
                    .completeNewerTask(91);
        }

        // The helper is dropped so the next onShare builds a fresh one holding the current
        // activity reference.
        if (shareHelper != null) {
            shareHelper.dismiss();
            if (shareHelper.activityRef != null) {
                shareHelper.activityRef = null;
            }
            shareHelper = null;
        }

        //重置状态
        TreasureManager.getInstance().resetState();

        AppLog.logToFile("H5GameHost", "onExitGame:" + title);
    }

    @Override
    public final void onBackPressed() {
        AppLog.logToFile("H5GameHost", "onExitGameEvent:");
        // Queues the home page as the next screen before cleanup begins.
        Router.getInstance().currentScreen().setNext(new HomePageHost());
        
        // Sub-group 1 relaunches the PK room with the game bean from the launch intent, using the
        // SDK's app context.
        if(subGroup == 1) {
            PKRoomActivity.launch(GameSdk.getInstance().appContext, gameBean);
        }

        //切换状态
        TreasureManager.getInstance().onPreExit();
        // Energy progress is saved before the reference is cleared, so it can be restored the next
        // time energy is loaded.
        if (cashController != null) {
            cashController.save();
            cashController = null;
        }
        if (energyContainer != null) {
            energyContainer.stopProgress();
            energyContainer = null;
        }

        if (dragLayout != null) {
            dragLayout = null;
        }

        // The countdown is cancelled but the reference is kept; onResumeActivity can start it
        // again.
        if (timerController != null) {
            timerController.cancel();
        }
        // Mirrors the registration in onGameCreate, with the same check for a live activity.
        if (PelviToWebViewActivity.activityRef != null && PelviToWebViewActivity.activityRef.get() != null)  {
            GameEventReceiver.unregisterReceiver(PelviToWebViewActivity.activityRef.get(), gameEventReceiver);
        }
        GameScoreResultManager.ManagerHolder.getInstance().dismiss(PelviToWebViewActivity.activityRef);
        MelraTecApplication.getInstance().mainHandler.removeCallbacks(showTreasureRunnable);
    }

    @Override
    public final void onLogEvent(String tableName, String data, boolean isImmediately) {
        if (AppLog.isDebugEnabled()) {
            Log.d("H5GameHost Infoc", "table=" + tableName + ",data=" + data + ", force=" + isImmediately);
        }
        // Events with an empty table name or one starting with "cmsecurity" are dropped; all
        // others are forwarded with their immediacy flag.
        if (!TextUtils.isEmpty(tableName) && !tableName.startsWith("cmsecurity")) {
            GameSdk.getInstance().modelFactory.report(tableName, data, isImmediately);
        }
    }

    @Override
    public final void onShare(String shareInfoJson) {
        try {
            // Nothing is shown when parsing yields no response, the response has no data, or no
            // live activity exists; any exception is printed and swallowed.
            final ApiResponse<ShareInfoBean> shareInfoBeanApiResponse = JsonUtils.parseObject(
                    shareInfoJson, ShareInfoBean.class);
            final ShareInfoBean shareInfo = shareInfoBeanApiResponse != null ? shareInfoBeanApiResponse.data : null;
            WeakReference<Activity> activityRef = SdkRegistry.getInstance().getActivityRef();
            if (shareInfo != null &&  activityRef != null && activityRef.get() != null) {
                // One helper is reused across shares while the game runs; only its share info is
                // replaced, and the dialog task runs on the helper's handler.
                if (shareHelper == null) {
                    shareHelper = new ShareHelper(activityRef, shareInfo);
                }
                shareHelper.shareInfo = shareInfo;
                shareHelper.handler.post(new ShareDialogTask(shareHelper));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTouch(MotionEvent event) {
        // A finger down always restarts energy progress. 2 is MotionEvent.ACTION_MOVE, so a
        // continuous drag of 450 moves restarts it at move 200 and again at move 400.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetEnergyContainer();
        } else if (2 == event.getAction()) {
            touchCount ++;
            if (touchCount >= 200) {
                resetEnergyContainer();
                touchCount = 0;
            }
        }
    }

    /**
     * Does nothing while no energy container exists.
     */
    private void resetEnergyContainer() {
        if (energyContainer != null) {
            energyContainer.startProgress();
        }
    }

    @Override
    public final void applyViewport(int mode, int score, int level, boolean isPass) {
        final String msg = "mode:" + mode + " score:" + score + " level:" + level + " isPass:" + isPass;

        AppLog.logToFile("H5GameHost", "upload score:" + msg);
        if (SdkFlags.verbose || AppLog.isDebugEnabled()) {
            ToastManager.showText(msg);
        }
        if (!uploadScoreEnabled) {
            AppLog.logToFile("H5GameHost", msg + "not support > upload score disable!");
        } else {
            ScoreBean sb = new ScoreBean();
            sb.gameType = 1;
            sb.gameid = GameState.currentGameId;
            sb.type = mode;
            sb.score = score;
            sb.level = level;
            // The pass flag is sent as 1 or 0.
            sb.ispass = isPass ? 1 : 0;
            sb.times = 0;
            ScoreUploader.getInstance().uploadScore(sb, new ScoreUploader.BundleCallback() {
                @Override
                public void onResult(Bundle result) {
                    // 普通结算弹框, only for the game still being played
                    String gameId = result.getString("bundle_game_id");
                    // A result that arrives after the player has switched games carries a
                    // different id and is dropped.
                    if (!TextUtils.isEmpty(gameId) && gameId.equals(GameState.currentGameId)) {
                        GameScoreResultManager.ManagerHolder.getInstance().showScoreResult(
                                PelviToWebViewActivity.activityRef,
                                (ScoreBean) result.getParcelable("bundle_game_score"),
                                (GameScoreResultBean) result.getParcelable("bundle_game_result"));
                    }
                }
            });
        }

        uploadPkScore(appId, score);
    }

    @Override
    public final void applyLayout(int mode, int score, int level, boolean isPass) {
        final String msg = "Immediate mode:" + mode + " score:" + score + " level:" + level + " isPass:" + isPass;
        AppLog.logToFile("H5GameHost", "upload score:" + msg);
        if (SdkFlags.verbose || AppLog.isDebugEnabled()) {
            ToastManager.showText(msg);
        }

        uploadPkScore(appId, score);
    }

    /**
     * Two gates apply: the PK strategy switch, then whether PK scoring for this appId has expired.
     * Either one logs a rejection and returns.
     */
    private void uploadPkScore(int appId, int score) {
        if (!pkScoreEnabled) {
            AppLog.logToFile("H5GameHost", "upload pk score reject:strategy" +" >" + appId + "|" + score);
            return;
        }

        if (PkScoreManager.getInstance().isExpired(appId)) {
            AppLog.logToFile("H5GameHost", "upload pk score reject:finished" + " >" + appId + "|" + score);
            return;
        }

        PkScoreManager.getInstance().uploadScore(appId, score);
    }

    @Override
    public final void onResumeActivity() {
        AppLog.logToFile("H5GameHost", "onGameActivityResume:");
        //刷新Energy分数
        if (cashController != null) {
            // Refreshes the energy figure that onPauseActivity saved.
            cashController.reload();
        }
        if (pkScoreEnabled && timerController != null) {
            AppLog.logToFile("H5GameHost", "startTimer reject:");
            // The countdown restarts from the remaining PK time for this appId, so time spent in
            // the background is not added back.
            timerController.start(PkScoreManager.getInstance().getLeftTimeMillis(appId), null);
        }
        // Resume requests treasure as an existing request (isNew false), unlike the delayed first
        // request, which passes true.
        showTreasureView(false);
        // The receiver is created once, then registered on each resume and unregistered on each
        // pause.
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver(this);
        }
        homeKeyReceiver.register();
        // Marked true while the activity is resumed and set false in onPauseActivity.
        GameState.isFirstLaunch = true;
        GameScoreResultManager.ManagerHolder.getInstance();
    }

    @Override
    public final void onPauseActivity() {
        if (homeKeyReceiver != null) {
            homeKeyReceiver.unregister();
        }
        //保存Energy计算分数
        if (cashController != null) {
            cashController.save();
        }
        GameState.isFirstLaunch = false;
        GameScoreResultManager.ManagerHolder.getInstance();
    }

    @Override
    public final Context getAppContext() {
        return MelraTecApplication.getInstance().getApplicationContext();
    }

    /**
     * Asks TreasureManager for the treasure state and, when it is enabled, shows the float 3 s
     * later. The guide flag is read and then cleared, so this request uses it up.
     */
    final void showTreasureView(final boolean isNew) {
        if (!treasureEnabled) {
            AppLog.logToFile("H5GameHost", "showTreasureView reject: isNew=" + isNew);
            return;
        }
        //显示宝箱状态请求接口
        TreasureManager.getInstance().requestTreasure(new TreasureManager.TreasureCallback() {
            @Override
            public void onTreasureResult(boolean enable, int state, int duration, String msg) {
                AppLog.logToFile("H5GameHost", "requestTreasure : enable" + enable + " msg=" + msg);
                if (enable) {
                    final boolean needGuide = GlobalPref.getInstance(1).getBoolean("need_treasure_guide", false);
                    GlobalPref.getInstance(1).putBoolean("need_treasure_guide", false);
                    //延迟显示
                    MelraTecApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The controller exists only if createAdView ran with treasure on, so
                            // a null check guards the delayed show.
                            if (treasureController != null) {
                                treasureController.show(needGuide);
                            }
                        }
                    }, 3000L);
                }
            }
        }, isNew);
    }

    @Override
    public final void onEvent(String eventType, Bundle data) {
        if (PelviToWebViewActivity.activityRef == null || PelviToWebViewActivity.activityRef.get() == null) {
            return;
        }
        if (PelviToWebViewActivity.activityRef.get().isFinishing()) {
            return;
        }
        if ("event_double_coin".equals(eventType)) {
            if (data != null) {
                int score = data.getInt("bundle_score");
                String gameId = data.getString("bundle_double_coin");
                String gameToken = data.getString("bundle_total_coin");
                // The double-coin popup is shown only when the event carries a non-empty id.
                if (!TextUtils.isEmpty(gameId)) {
                    GameScoreResultManager.ManagerHolder.getInstance().showDoubleCoinPopup(PelviToWebViewActivity.activityRef, score, gameId, gameToken);
                }
            }
        } else if ("event_exception".equals(eventType)) {
            // The raw bundle, which may be null, is passed on with the constant 1.
            GameScoreResultManager.ManagerHolder.getInstance().handleScoreResult(
                    1, data);
        } else if ("event_close_popup_window".equals(eventType)) {
            GameScoreResultManager.ManagerHolder.getInstance().dismissOnAdShown(PelviToWebViewActivity.activityRef);
        }
        if (AppLog.isDebugEnabled()) {
            Log.d("GameScore", "event:" + eventType);
        }
    }

    @Override
    public final View createAdView() {
        if (SdkRegistry.getInstance().getActivityRef() == null
                || SdkRegistry.getInstance().getActivityRef().get() == null) {
            return null;
        }
        Context context = SdkRegistry.getInstance().getActivityRef().get();
        dragLayout = new DragLayout(context);
        dragLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dragLayout.setBackgroundColor(Color.TRANSPARENT);

        if (treasureEnabled) {
            treasureFloatView = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.treasure_float_view, null);
            // The float is 55 dp square and right-aligned, 100 dp from the top; setMargins takes
            // pixels, so the right margin is 8 raw pixels.
            FrameLayout.LayoutParams layoutParams = new FrameLayout
                    .LayoutParams(ScreenUtil.dpToPx(55.0F),
                    ScreenUtil.dpToPx(55.0F));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.setMargins(0, ScreenUtil.dpToPx(100.0F), 8, 0);
            treasureFloatView.setLayoutParams(layoutParams);
            treasureController = new TreasureFloatController(context,
                    (LottieAnimationView) treasureFloatView.findViewById(R.id.treasure_anim_view),
                    treasureFloatView);
            dragLayout.addView(treasureFloatView);
        }

        if (pkScoreEnabled) {
            ViewGroup disNoticeRoot = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.timer_float_view, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.setMargins(0, ScreenUtil.dpToPx(48.0F),
                    ScreenUtil
                            .dpToPx(3.0F), 0);
            disNoticeRoot.setLayoutParams(layoutParams);
            // Marking the timer clickable makes it take touches on its own area.
            disNoticeRoot.setClickable(true);
            dragLayout.addView(disNoticeRoot);

            timerController = new CountdownTimerHelper(disNoticeRoot, context);
            // The countdown starts right away with the remaining PK time for this appId.
            timerController.start(PkScoreManager.getInstance().getLeftTimeMillis(appId), null);
        }

        if (dragLayout.getChildCount() > 0) {
            dragLayout.setVisibility(View.VISIBLE);
            return dragLayout;
        } else {
            return null;
        }
    }

    /**
     * Kept as a field so that onBackPressed can remove this same instance from the main handler;
     * removeCallbacks matches by instance.
     */
    private Runnable showTreasureRunnable = new Runnable() {
        @Override
        public void run() {
            showTreasureView(true);
        }
    };

    @Override
    public final void onGameStop() {}

    @Override
    public final void onHomeKey() {
        AppLog.logToFile("H5GameHost", "onHomeKey:");
    }
}
