/*
 * Shows an ad from an otherwise empty activity. onCreate reads the ad type and game scene from the
 * launch intent. It then asks the h5Client held by GameEventManager's JsCallbackSender whether an
 * ad exists for that pair. If one does, it calls showAd and schedules finish 1.5 s later; if not,
 * it finishes at once. Pausing cancels the scheduled finish and finishes immediately. The dismiss
 * receiver inherited from AutoDismissActivity can also close it.
 */
package com.melratec.game.main.game.cocos2d.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melratec.game.main.game.playing.client.GameEventManager;
import com.melratec.game.main.game.playing.client.JsCallbackSender;
import com.melratec.game.security.NetworkUtils;
import com.drarivik.log.AppLog;

/**
 * Admob Empty Activity
 * 启动admob，并在1.5s后自动销毁
 */
public class CocosAdmobEmptyActivity extends AutoDismissActivity {
    /** tag */
    public static final String TAG = CocosAdmobEmptyActivity.class.getSimpleName();
    /** 主线程Handler */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * admob ad type
     */
    private String mAdType;
    /**
     * Falls back to "default" when the extra is missing or empty, so the ad lookup below always
     * gets a non-empty scene.
     */
    private String mGameScene;

    /**
     * 启动
     *
     * @param context
     *            context
     * @param adType
     *            ad type
     */
    public static void launch(Activity context, String adType, String gameScene) {
        // onCreate reads both extras back under these same keys. The intent is handed to
        // NetworkUtils.canHandleIntent, not straight to startActivity.
        Intent intent = new Intent(context,
                CocosAdmobEmptyActivity.class);
        intent.putExtra("extra_ad_type", adType);
        intent.putExtra("extra_game_scene", gameScene);
        NetworkUtils.canHandleIntent(context,
                intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdType = getIntent().getStringExtra("extra_ad_type");
        mGameScene = getIntent().getStringExtra("extra_game_scene");
        if (TextUtils.isEmpty(mGameScene)) {
            mGameScene = "default";
        }
        // A missing ad type ends the activity before any ad check. The receiver that
        // super.onCreate registered is still released in onDestroy.
        if (TextUtils.isEmpty(mAdType)) {
            AppLog.error(TAG, "mAdType is empty");
            finish();
            return;
        }

        // 判断是否有ad
        GameEventManager eventManager = GameEventManager.getInstance();
        boolean canShowAd = false;
        // canShowAd stays false when either the sender or its h5Client is null, which leads to the
        // immediate finish below.
        if (eventManager.jsCallbackSender != null) {
            JsCallbackSender sender = eventManager.jsCallbackSender;
            String scene = TextUtils.isEmpty(mGameScene) ? "default" : mGameScene;
            if (sender.h5Client != null && sender.h5Client.hasAd(mAdType, scene)) {
                canShowAd = true;
            }
        }
        // The finish is posted before showAd is called, so the 1500 ms timer is already pending
        // while the ad is requested.
        if (canShowAd) {
            // 延迟销毁Activity
            handler.postDelayed(dismissRunnable, 1500);
            // 启动admob
            GameEventManager.getInstance().showAd(mAdType, mGameScene);
        } else {
            // 无ad.
            // 立即销毁Activity
            AppLog.error(TAG, "no ad.");
            finish();
        }
    }

    // 销毁Activity
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // If the activity pauses before the 1500 ms pass, the pending finish is removed and finish
        // runs right away, so the handler does not call it a second time.
        super.onPause();

        // 删除队列
        handler.removeCallbacks(dismissRunnable);

        // activity pause退出需要finish
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
