package com.melratec.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import java.io.File;

import io.reactivex.functions.Consumer;

/**
 * Loading screen for a Cocos game whose files are missing or out of date (its callers open it only
 * then): it shows a spinner, downloads the game's zip, installs it through GameResourceManager,
 * then hands the game (with the caller's strategy) to GameLauncher and finishes. A failed download
 * or install just finishes.
 */
public class GameLoadingActivity extends Activity {
    private static final String EXTRA_GAME = "game_bean";
    private static final String EXTRA_STRATEGY = "strategy";

    public static void start(GameBean gameBean, Context context) {
        start(gameBean, 0, context);
    }

    public static void start(GameBean gameBean, int strategy, Context context) {
        Intent intent = new Intent(context, GameLoadingActivity.class);
        intent.putExtra(EXTRA_GAME, gameBean);
        intent.putExtra(EXTRA_STRATEGY, strategy);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setContentView(root);
        final GameBean gameBean = getIntent().getParcelableExtra(EXTRA_GAME);
        if (gameBean == null) {
            finish();
            return;
        }
        FileDownloader.getImpl().create(gameBean.getResourceUrl())
                .setPath(gameBean.getDownloadPath())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        GameResourceManager.getInstance().download(gameBean, new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                GameLauncher.launchGame(gameBean, null, "", 0L, (byte) 0,
                                        getIntent().getIntExtra(EXTRA_STRATEGY, 0));
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                finish();
                            }
                        });
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        finish();
                    }
                }).start();
    }
}
