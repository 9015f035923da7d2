/*
 * Hosts the post-game screens. onCreate reads the game info and result beans from the launch
 * intent, builds the game result page and the opponent record page over one root layout, registers
 * both with the shared Router, and sets the result args as the router's initial screen. Lifecycle
 * calls, activity results and the back key are then forwarded to that router, which decides what
 * is shown. The activity also listens to GamePlayingServer and passes its status messages to the
 * result presenter. The static instance and resumed fields track the live activity and whether it
 * is in the foreground.
 */
package com.melratec.game.main.game.cocos2d.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.melratec.game.security.NetworkUtils;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.cocos2d.presenter.CocosGameContext;
import com.melratec.game.main.game.playing.client.GameResultMgr;
import com.melratec.game.main.game.playing.server.GamePlayingServer;
import com.melratec.game.main.screenshot.ScreenShotListenManager;
import com.melratec.game.main.page.gameresult.GameResultPage;
import com.melratec.game.main.page.gameresult.GameResultPresenter;
import com.melratec.game.main.page.gameresult.OpponentRecordPage;
import com.melratec.game.main.page.gameresult.OpponentRecordPresenter;
import com.melratec.game.main.page.widget.EntryBaseView;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.drarivik.log.AppLog;
import ks.cm.antivirus.common.util.HardwareAccelUtil;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class CocosGameEmptyActivity extends FragmentActivity implements GamePlayingServer.ServerListener
{
    private static String gameTitle;
    private static String gameId;

    private CocosGameContext presenter;
    private EntryBaseView rootLayout;
    /**
     * Static, so it is shared by every instance: onResume sets it to true and onPause sets it to
     * false, and onStatus reads it to decide which messages pass.
     */
    private static boolean resumed;
    /**
     * Set in onCreate and set to null in any onDestroy, so it is null once the last-created
     * instance has been destroyed.
     */
    public static CocosGameEmptyActivity instance;

    /**
     * Builds an intent that carries the game info and the result bean under the same extra keys
     * onCreate reads back. It adds FLAG_ACTIVITY_NEW_TASK because the intent is built from the
     * application context rather than an activity, and Android requires that flag to start an
     * activity from outside one. The intent is handed to NetworkUtils.canHandleIntent, and the
     * caller's transition is overridden with the zoom animations.
     */
    public static void start(Activity activity, PlayGameInfoBean gameInfo, GameResultMgr.OnGameResultBean resultBean) {
        Intent intent = new Intent(MelraTecApplication.getInstance(), CocosGameEmptyActivity.class);
        intent.putExtra("extra_data_bean", gameInfo);
        intent.putExtra("extra_data_result", resultBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NetworkUtils.canHandleIntent(MelraTecApplication.getInstance(), intent);
        activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

        gameTitle = gameInfo.getGameTitle();
        gameId = gameInfo.getGameId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        HardwareAccelUtil.enableHardwareAcceleration(this);

        presenter = new CocosGameContext(this);
        Intent intent = getIntent();
        // The extras class loader must be set before each getParcelableExtra so the bundle can
        // unparcel the app's own classes. The loader is set for the result bean first, then
        // switched before the game info bean is read.
        intent.setExtrasClassLoader(GameResultMgr.OnGameResultBean.class.getClassLoader());
        presenter.resultBean = (GameResultMgr.OnGameResultBean) intent.getParcelableExtra("extra_data_result");
        intent.setExtrasClassLoader(PlayGameInfoBean.class.getClassLoader());
        presenter.gameInfo = (PlayGameInfoBean) intent.getParcelableExtra("extra_data_bean");
        setContentView(R.layout.activity_game_result);
        rootLayout = (EntryBaseView) findViewById(org.cocos2dx.lib.R.id.layout_root);

        // set up the result page and the opponent record page
        GameResultMgr.OnGameResultBean resultBean = presenter.resultBean;
        presenter.router = Router.getInstance();
        GameResultPage gameResultPage = new GameResultPage(rootLayout, presenter.activityRef.get());
        presenter.resultPage = new GameResultPresenter(gameResultPage, presenter.activityRef.get());
        gameResultPage.pageHost = presenter.resultPage;
        gameResultPage.onCreate();
        presenter.router.registerPage(presenter.resultPage);
        // The result args become the router's initial screen, which onResume falls back to when
        // the router has no history.
        presenter.router.initScreen = new GameResultPresenter.GameResultArgs(presenter.gameInfo, resultBean);
        OpponentRecordPage opponentPage = new OpponentRecordPage(rootLayout, presenter.activityRef.get());
        // The chained assignment links the page to its presenter and also keeps that presenter in
        // a local so it can be registered.
        OpponentRecordPresenter opponentPresenter = opponentPage.presenter = new OpponentRecordPresenter(opponentPage, presenter.activityRef.get());
        presenter.router.registerPage(opponentPresenter);

        // hide nav and status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each system UI flag is looked up by name through reflection and then unboxed. The
            // six values are OR-ed into one mask and passed to setSystemUiVisibility on the decor
            // view, which gives a fullscreen, sticky-immersive layout on KitKat and later.
            int flag_layout_hide_navigation = (int)(Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
            int flag_layout_fullscreen = (int)(Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
            int flag_hide_navigation = (int)(Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
            int flag_fullscreen = (int)(Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
            int flag_immersive_sticky = (int)(Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
            int flag_layout_stable = (int)(Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

            Object[] param = {new Integer(flag_layout_stable | flag_layout_hide_navigation | flag_layout_fullscreen | flag_hide_navigation | flag_fullscreen | flag_immersive_sticky)};
            Cocos2dxReflectionHelper.invokeInstanceMethod(presenter.activityRef.get().getWindow().getDecorView(), "setSystemUiVisibility", new Class[] {Integer.TYPE}, param);
        }

        // Paired with removeListener in onDestroy; until then the server may call onStatus.
        GamePlayingServer.getInstance().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A router with history resumes its current page; otherwise it is reset to the initial
        // page set in onCreate.
        if (presenter.router.hasHistory()) {
            presenter.router.onResume();
        } else {
            presenter.router.resetToInitPage((Screen) null);
        }
        resumed = true;

        ScreenShotListenManager.getInstance().startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.router.onPause();
        resumed = false;

        ScreenShotListenManager.getInstance().stopListening();
    }

    @Override
    protected void onDestroy() {
        // The router is torn down before super.onDestroy; after that, the static instance is
        // cleared and the server listener is removed.
        presenter.router.onDestroy();
        if (AppLog.isDebugEnabled())
            Log.d("CocosGameEmptyPresenter", "terminateProcess");

        super.onDestroy();
        instance = null;
        GamePlayingServer.getInstance().removeListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.router.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the down event of the back key is consumed and sent to the router, so super is
        // never called for it. For example, KEYCODE_BACK with ACTION_DOWN returns true at once,
        // while KEYCODE_VOLUME_UP goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            presenter.router.onBackPressed();
            handled = true;
        } else {
            handled = false;
        }
        return handled ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public final void onStatus(String message, int code) {
        // Returns early if the server calls before onCreate has built the presenter.
        if (this.presenter == null) {
            return;
        }

        // While the activity is in the foreground every message is forwarded; in the background
        // only codes 3, 4, 5 and 17 get through. For example, code 4 arriving while paused is
        // still handled, but code 2 while paused is dropped.
        if (resumed || code == 4 || code == 3 || code == 17 || code == 5) {
            this.presenter.resultPage.handleMessage(message, code);
        }
    }
}
