package com.melratec.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

/**
 * Loading screen for a Cocos game whose resources are ready: it shows a spinner, hands the game
 * (with the caller's strategy) to GameLauncher, and finishes.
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
        GameBean gameBean = getIntent().getParcelableExtra(EXTRA_GAME);
        if (gameBean != null) {
            GameLauncher.launchGame(gameBean, null, "", 0L, (byte) 0,
                    getIntent().getIntExtra(EXTRA_STRATEGY, 0));
        }
        finish();
    }
}
