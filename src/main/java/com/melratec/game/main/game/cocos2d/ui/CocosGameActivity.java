/*
 * Hosts a cocos2d-x game in an Android activity. A CocosGamePresenter holds the game info, timers,
 * flags, views and receivers that every lifecycle method here reads and writes. onCreate builds
 * the presenter before the engine starts, resolves the game directory and registers with
 * GamePlayingServer. The view factory overrides supply the GL surface, the optional player header
 * and an overlay with treasure and countdown floats. onStart and onStop accumulate play time;
 * onResume and onPause forward resume and pause actions and toggle screenshot and home-key
 * listening; onDestroy tears all of this down. Exit requests end in handleBackExit or the exit
 * dialog, depending on PK mode.
 */
package com.melratec.game.main.game.cocos2d.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.receiver.GameEventReceiver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cash.CountdownTimerHelper;
import com.melratec.game.cash.TreasureFloatController;
import com.melratec.game.cn.R;
import com.melratec.game.jsbridge.JavaHandler;
import com.melratec.game.jsbridge.JsCaller;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.cocos2d.presenter.CocosGamePresenter;
import com.melratec.game.main.game.cocos2d.presenter.JsReturnHandler;
import com.melratec.game.main.game.cocos2d.ui.popup.DismissTask;
import com.melratec.game.main.game.cocos2d.ui.popup.QuitPopup;
import com.melratec.game.main.game.cocos2d.ui.receiver.EnergyBarReceiver;
import com.melratec.game.main.game.playing.server.GamePlayingServer;
import com.melratec.game.main.game.resmanager.GamePathProvider;
import com.melratec.game.main.game.score.GameScoreResultManager;
import com.melratec.game.main.screenshot.ScreenShotListenManager;
import com.melratec.game.main.game.state.GameState;
import com.melratec.game.main.page.main.StrategyConfig;
import com.melratec.game.main.receiver.HomeKeyReceiver;
import com.melratec.game.security.NetworkUtils;
import com.melratec.game.widget.DragLayout;
import com.drarivik.log.AppLog;

import java.io.File;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxNativeHelper;

/**
 * 游戏的Activity
 */
public class CocosGameActivity extends Cocos2dxActivity implements GamePlayingServer.ServerListener,
        HomeKeyReceiver.HomeKeyCallback {

    /**
     * Created first in onCreate and read by every override here, including the touch listener and
     * the view factories.
     */
    public CocosGamePresenter presenter;
    /** 退出弹框 */
    private QuitPopup exitDialog;
    /**
     * Time of the last back press that showed the PK-mode toast. It starts at 0, so the first
     * press is always too far from it to count as a double press.
     */
    private long lastBackPressTime = 0;
    // last gameinfo title
    private static String lastGameTitle;
    /** home 键 receiver */
    private HomeKeyReceiver homeKeyReceiver;

    /** Static Methods */
    // 启动Cocos2d游戏
    public static void launchCocosGame(String extraData) {
        // Starts the game from the application context, not from an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is set. The game data travels as a JSON string under
        // extra_data_bean_json, and onCreate hands this intent to CocosGamePresenter.
        Context context = MelraTecApplication.getInstance();
        Intent i = new Intent(context, CocosGameActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("extra_data_bean_json", extraData);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        NetworkUtils.canHandleIntent(context, i);
    }

    /** Overridden Methods */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在super.onCreate之前初始化presenter(game info)
        presenter = new CocosGamePresenter(getIntent(), this);
        // The view factories below dereference presenter, so it is built before this engine setup,
        // which in cocos2d-x creates the GL view through onCreateView.
        super.onCreate(savedInstanceState); // 初始化cocos引擎
        // 初始化game path provider
        presenter.resourceManager = new GamePathProvider();

        // 初始化game path
        if (presenter.gameInfo != null) {
            // 初始化游戏目录
            if (TextUtils.isEmpty(presenter.gameInfo.getGamePath())
                    && !TextUtils.isEmpty(presenter.gameInfo.getGameId())) {
                // Runs only when no path was supplied but a game id was: the path becomes cocosDir
                // joined with the id, e.g. id "105" gives <cocosDir>/105.
                String path = new File(presenter.resourceManager.cocosDir,
                        presenter.gameInfo.getGameId()).toString();
                presenter.gameInfo.setGamePath(path);
            }
            // 初始化游戏目录
            if (!TextUtils.isEmpty(presenter.gameInfo.getGamePath())) {
                // Skipped when neither a path nor an id was available, so in that case the native
                // side gets no game path from here.
                Cocos2dxNativeHelper.nativeInitGameInfo("", "", presenter.gameInfo.getGamePath(), "");
            }
            if (AppLog.isDebugEnabled()) {
                if (!TextUtils.isEmpty(presenter.gameInfo.getGamePath())) {
                    Log.e("CocosGame" + "--> path", presenter.gameInfo.getGamePath());
                } else {
                    Log.e("CocosGame" + "-->", "path is empty");
                }
            }
        }

        // Reset per launch: onStart sets startTime again, and onStop adds to playDuration.
        presenter.startTime = 0;
        presenter.playDuration = 0;
        GameState.launchCount = 0;

        // Created eagerly; showExitDialog recreates it if it has been cleared. The server listener
        // added next is removed in onDestroy. The home key receiver built after it is registered
        // only in onResume and unregistered in onPause.
        exitDialog = new QuitPopup(this);

        // 添加监听器
        GamePlayingServer.getInstance().addListener(this);
        // Home 键监听器
        homeKeyReceiver = new HomeKeyReceiver(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glView = new Cocos2dxGLSurfaceView(this);
        // Requests 5-6-5 RGB color with no alpha, a 16-bit depth buffer (0x10) and an 8-bit
        // stencil buffer.
        glView.setEGLConfigChooser(5, 6, 5, 0, 0x10, 8);
        try {
            // Sends onGameStart to the game handler as the GL view is created. A RemoteException
            // is only printed, so view creation goes on.
            GamePlayingServer.getInstance().getGameHandler().sendCommand("onGameStart", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only down and move events feed the energy bar reset; every other action passes
                // through untouched.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                        || MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        presenter.resetEnergyBar();
                    } else if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
                        // 每移动200次以上才再次通知
                        presenter.moveCount++;
                        // Move events are thinned: the 201st move since the counter was last
                        // zeroed triggers a reset and zeroes it again, so a long drag resets the
                        // bar about once every 201 moves.
                        if (presenter.moveCount > 200) {
                            presenter.resetEnergyBar();
                            presenter.moveCount = 0;
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the GL view's own touch handling
                // still runs.
                return false;
            }
        });
        return glView;
    }

    @Override
    public View onCreatePKView() {
        // PK mode gets no header; the header showing both players is built only in the other mode.
        if (presenter.isPkMode()) {
            return null;
        }
        // 混战模式,加载head
        View headView = LayoutInflater.from(this).inflate(R.layout.view_game_header, null, false);
        ImageView selfIcon = (ImageView) headView.findViewById(R.id.iv_self_icon);
        ImageView playerIcon = (ImageView) headView.findViewById(R.id.iv_player_icon);
        TextView selfName = (TextView) headView.findViewById(R.id.tv_self_name);
        TextView playerName = (TextView) headView.findViewById(R.id.tv_player_name);
        // Assumes getPlayer and getMatchPlayer are non-null whenever gameInfo is. Avatars load
        // through Glide with the application context and are cropped to circles.
        if (presenter.gameInfo != null) {
            String selfAvatarUrl = presenter.gameInfo.getPlayer().getAvatarurl();
            String playerAvatarUrl = presenter.gameInfo.getMatchPlayer().getAvatarurl();
            Glide.with(MelraTecApplication.getInstance()).load(selfAvatarUrl).apply(RequestOptions.circleCropTransform()).into(selfIcon);
            Glide.with(MelraTecApplication.getInstance()).load(playerAvatarUrl).apply(RequestOptions.circleCropTransform()).into(playerIcon);
            String selfPlayerName = presenter.gameInfo.getPlayer().getName();
            String matchPlayerName = presenter.gameInfo.getMatchPlayer().getName();
            selfName.setText(selfPlayerName);
            playerName.setText(matchPlayerName);
        }
        // The header's back image opens the same exit dialog that the back key opens outside PK
        // mode.
        headView.findViewById(R.id.title_bar_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        return headView;
    }

    @Override
    public View onCreateEnergyBar() {
        // Without a presenter context no overlay is built, and null is returned.
        if (presenter.context != null) {
            presenter.energyBarLayout = new DragLayout(presenter.context);
            presenter.energyBarLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            presenter.energyBarLayout.setBackgroundColor(0);
            // This chain only logs why cash energy is off. It sets nothing; the treasure and timer
            // decisions below are made separately.
            if (!CashCenter.getInstance().isWithdrawEnabled()) {
                AppLog.logToFile("CocosGamePresenter", "canAddCashEnergy disable : oem");
            } else if (!StrategyConfig.isEnergyEnabled(presenter.gameInfo.getGameAttribute())) {
                AppLog.logToFile("CocosGamePresenter", "canAddCashEnergy disable : strategy");
            }
            boolean canAddTreasure;
            // The treasure float needs both withdrawal enabled and StrategyConfig allowing
            // treasure for this game's attribute.
            if (!CashCenter.getInstance().isWithdrawEnabled()) {
                AppLog.logToFile("CocosGamePresenter", "canAddTreasure disable : oem");
                canAddTreasure = false;
            } else if (StrategyConfig.isTreasureEnabled(presenter.gameInfo.getGameAttribute())) {
                canAddTreasure = true;
            } else {
                AppLog.logToFile("CocosGamePresenter", "canAddTreasure disable : strategy");
                canAddTreasure = false;
            }
            // 宝箱浮窗
            if (canAddTreasure) {
                presenter.treasureView = (ViewGroup) LayoutInflater.from(presenter.context)
                        .inflate(R.layout.treasure_float_view, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ScreenUtil.dpToPx(55.0F), ScreenUtil.dpToPx(55.0F));
                // Pinned to the right as a 55 dp square 100 dp below the top. The right margin of
                // 8 is in raw pixels, since setMargins does not convert dp.
                params.gravity = Gravity.RIGHT;
                params.setMargins(0, ScreenUtil.dpToPx(100.0F), 8, 0);
                presenter.treasureView.setLayoutParams(params);
                presenter.treasureController = new TreasureFloatController(presenter.context,
                        (LottieAnimationView) presenter.treasureView.findViewById(R.id.treasure_anim_view),
                        presenter.treasureView);
                presenter.energyBarLayout.addView(presenter.treasureView);
            }
            // 计时浮窗
            if (presenter.isTimerEnabled()) {
                ViewGroup timerView = (ViewGroup) LayoutInflater.from(presenter.context)
                        .inflate(R.layout.timer_float_view, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT;
                params.setMargins(0, ScreenUtil.dpToPx(48.0F), ScreenUtil.dpToPx(3.0F), 0);
                timerView.setLayoutParams(params);
                // Clickable, so taps on the timer are consumed by it instead of reaching the views
                // beneath.
                timerView.setClickable(true);
                presenter.energyBarLayout.addView(timerView);
                presenter.timerHelper = new CountdownTimerHelper(timerView, presenter.context);
                // The game id must be a decimal integer string, or parseInt throws. onResume
                // repeats this start with a freshly queried value.
                int gameId = Integer.parseInt(presenter.gameInfo.getGameId());
                presenter.timerHelper.start(CocosGamePresenter.queryServerValue(gameId), null);
            }
            // The overlay is returned only when at least one float was added; otherwise the engine
            // gets null, though energyBarLayout stays set on the presenter until onDestroy.
            if (presenter.energyBarLayout.getChildCount() > 0) {
                presenter.energyBarLayout.setVisibility(View.VISIBLE);
                return presenter.energyBarLayout;
            }
        }
        return null;
    }

    /**
     * @return loading界面的按钮和背景
     */
    @Override
    public int[] getLoadDrawables() {
        return new int[] { R.drawable.ic_melratec_navigation_icon_back_white,
                R.drawable.melratec_vs_img_bg };
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logToFile("CocosGamePresenter", "onResume:");
        // Restarts the countdown on every resume, but only after onCreateEnergyBar has created the
        // helper.
        if (presenter.isTimerEnabled() && presenter.timerHelper != null) {
            int gameId = Integer.parseInt(presenter.gameInfo.getGameId());
            presenter.timerHelper.start(CocosGamePresenter.queryServerValue(gameId), null);
        }
        presenter.sendAction("onCocosActResume", null, null);
        presenter.isPaused = false;
        GameState.isFirstLaunch = true;
        GameScoreResultManager.ManagerHolder.getInstance();
        // Screenshot listening and the home key receiver are active only while the activity is
        // resumed; onPause undoes both.
        ScreenShotListenManager.getInstance().startListening();
        homeKeyReceiver.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.logToFile("CocosGamePresenter", "onPause:");
        // 退出时已发送过pause
        if (!presenter.exiting) {
            presenter.sendAction("onCocosActPause", null, null);
        }
        GameState.isFirstLaunch = false;
        GameScoreResultManager.ManagerHolder.getInstance();
        ScreenShotListenManager.getInstance().stopListening();

        homeKeyReceiver.unregister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.logToFile("CocosGamePresenter", "onDestroy:");
        // Releases what the presenter holds: its two receivers, the score result UI tied to this
        // activity, the treasure task that onStart may have posted, and the countdown.
        EnergyBarReceiver.unregister(presenter.context, presenter.energyBarReceiver);
        GameEventReceiver.unregisterReceiver(presenter.context, presenter.gameEventReceiver);
        GameScoreResultManager.ManagerHolder.getInstance()
                .dismiss(new WeakReference<>((Activity) presenter.context));
        GameState.currentGameId = "";
        presenter.mainHandler.removeCallbacks(presenter.treasureRequestTask);
        if (presenter.energyBarLayout != null) {
            presenter.energyBarLayout = null;
        }
        if (presenter.timerHelper != null) {
            presenter.timerHelper.cancel();
        }
        // In PK mode handleBackExit has already called onGameDestroy and set gameDestroyed, so
        // this guard keeps it from running twice.
        if (!presenter.gameDestroyed) {
            presenter.onGameDestroy();
        }

        // 移除game playing server listener
        GamePlayingServer.getInstance().removeListener(this);
        // 关闭弹框
        if (exitDialog != null) {
            // Clearing the field means any later showExitDialog builds a fresh dialog instead of
            // reusing this dismissed one.
            QuitPopup dialog = exitDialog;
            dialog.dismiss();
            if (dialog.popup != null) {
                dialog.popup = null;
            }
            exitDialog = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.logToFile("CocosGamePresenter", "onStop:");
        // 累计游戏时长
        presenter.playDuration += System.currentTimeMillis() - presenter.startTime;
        presenter.startTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.logToFile("CocosGamePresenter", "onStart:" + presenter.extraDataJson);
        presenter.startTime = System.currentTimeMillis();
        // For a treasure newbie, the cash runnable fires 10 s after each start.
        if (CashCenter.getInstance().isTreasureNewbie()) {
            presenter.mainHandler.postDelayed(presenter.treasureRequestTask, 10000L);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is handled here, and it is consumed. Any other key, or
        // the back key's up event, goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (presenter.isPkMode()) {
                // PK模式，需要连按两次
                if ((System.currentTimeMillis() - lastBackPressTime) <= 2000) {
                    handleBackExit();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.press_back_key_toast,
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
            } else { // ZA模式，直接弹框
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Private Methods */
    private void showExitDialog() {
        // The title comes from the playing-server GameState, a different class from the GameState
        // imported above. An empty string is stored when that state has no game info.
        PlayGameInfoBean gameInfoBean = com.melratec.game.main.game.playing.server.GameState.InstanceHolder.getInstance().gameInfo;
        lastGameTitle = gameInfoBean != null ? gameInfoBean.getGameTitle() : "";
        // The dialog may have been cleared in onDestroy, so it is recreated on demand.
        if (exitDialog == null) {
            exitDialog = new QuitPopup(this);
        }
        // The DismissTask is posted to the dialog's own handler, so it runs later from that
        // handler's queue rather than inside this call.
        exitDialog.handler.post(new DismissTask(exitDialog));
    }

    /** View Contract Methods */
    public void finishSelf() {
        // Always goes straight to the exit path, unlike exitBack, which asks through the dialog
        // outside PK mode.
        handleBackExit();
    }

    public void exitBack() {
        if (presenter.isPkMode()) {
            handleBackExit();
        } else {
            showExitDialog();
        }
    }

    // 返回退出
    private void handleBackExit() {
        // In PK mode the order matters. The pause action is sent and exiting is set before finish,
        // so onPause skips its own pause action. gameDestroyed is set so onDestroy does not call
        // onGameDestroy again.
        if (presenter.isPkMode()) {
            presenter.sendAction("onCocosActPause", null, null);
            presenter.exiting = true;
            presenter.onGameDestroy();
            presenter.gameDestroyed = true;
            finish();
        } else {
            // If the playing-server state is marked ended, the loss is reported from the
            // JsReturnHandler callback once the appGameExit-App call returns. Otherwise it is
            // reported immediately.
            if (com.melratec.game.main.game.playing.server.GameState.InstanceHolder.getInstance().ended) {
                // 面板数据已经初始化。
                JsCaller.InstanceHolder.getInstance().callJs("appGameExit-App",
                        "paramData",
                        new JsReturnHandler(presenter, new CocosGamePresenter.ReturnCallback() {
                            @Override
                            public void onReturn() {
                                reportLose();
                            }
                        }));
            } else {
                // 面板数据尚未初始化
                reportLose();
                if (AppLog.isDebugEnabled()) {
                    Log.d(CocosGameActivity.class.getSimpleName(), "engine is not init...");
                }
            }
        }
    }

    /** 报输 */
    static void reportLose() {
        // 恢复默认状态
        com.melratec.game.main.game.playing.server.GameState.InstanceHolder.getInstance().active = false;

        // 上报数据
        JavaHandler.onPKFinish("lose");

        // 通知服务
        if (!com.melratec.game.main.game.playing.server.GameState.InstanceHolder.getInstance().loading) {
            // onGameOver goes to the service only when the state is not loading. A RemoteException
            // is only printed; active has already been cleared and the loss reported either way.
            try {
                GamePlayingServer.getInstance().getGameHandler().sendCommand("onGameOver", null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the after value and the mode decide here; the event string is not read.
     */
    @Override
    public final void onStatus(final String event, final int after) {
        // 非pk模式(混战)下收到事件8时上报胜利
        if (8 == after && !presenter.isPkMode()) {
            // 上报数据
            JavaHandler.onPKFinish("win");
        }
    }

    @Override
    public final Context getAppContext() {
        return this;
    }

    @Override
    public final void onHomeKey() {
    }

}
