/*
 * Short-lived host for the "double with a video" action. It checks the network, shows a loading
 * dialog and asks AdCacheManager for a reward ad. On the first onCache it broadcasts the
 * close-popup event, passes the ScoreBean on to EmptyActivity with source and ad_type extras, and
 * finishes; onError also ends in finish(). Progress goes to GameResultReport by game id: action 1
 * when no cached ad was found, 2 on load and 3 after the handoff.
 */
package com.melratec.game.main.game.score;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import app.sdk.GameSdk;
import com.syrevan.com.zenvovik.logic.activity.EmptyActivity;
import com.syrevan.com.zenvovik.widget.LoadingDialog;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.syrevan.com.zenvovik.receiver.GameEventReceiver;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.alterel.security.util.NetworkUtil;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.cn.report.GameResultReport;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.security.NetworkUtils;
import com.drarivik.log.AppLog;

import org.cocos2dx.lib.R;

public class GameScoreEmptyActivity extends Activity {

    LoadingDialog loadingDialog;

    // set once the cached ad has been handled
    boolean rewardHandled;
    private ScoreBean scoreBean;

    public static void launch(ScoreBean bean) {
        // The intent is built on the application context rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is set. The ScoreBean travels as a Parcelable extra under
        // "bundle_score", and the intent is handed to NetworkUtils.canHandleIntent.
        Intent intent = new Intent(MelraTecApplication.getInstance(), GameScoreEmptyActivity.class);
        intent.putExtra("bundle_score", bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NetworkUtils.canHandleIntent(MelraTecApplication.getInstance(), intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null when the extra is absent; reportStatus then skips reporting.
        scoreBean = getIntent().getParcelableExtra("bundle_score");

        loadingDialog = new LoadingDialog(this);

        // Without a network the activity finishes before the dialog is shown or any ad is
        // requested.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(GameSdk.getInstance().appContext, R.string.network_error_wait_retry, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadingDialog.show();

        // Status 1 is reported only when checkCache returns false; loadAd runs either way.
        if (!AdCacheManager.getInstance().checkCache("3535155", true)) {
            reportStatus((byte) 1);
        }
        AdCacheManager.getInstance().loadAd("3535155", 1, new RewardAdCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                AppLog.logToFile("GameScoreEmptyActivity", "code:" + errCode + ", msg:" + errMsg);
                // Error code 8899 picks the ad_not_ready text, and any other code picks the
                // network-retry text.
                if (errCode == 8899) {
                    Toast.makeText(GameSdk.getInstance().appContext, com.melratec.game.cn.R.string.ad_not_ready, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GameSdk.getInstance().appContext, R.string.network_error_wait_retry, Toast.LENGTH_SHORT).show();
                }

                // finish() sits in finally, so the activity closes even if dismissing the dialog
                // throws.
                try {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    } else throw new RemoteException();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }

            @Override
            public void onLoad(RewardAdInfo rewardAdInfo) {
                reportStatus((byte) 2);

                AppLog.logToFile("GameScoreEmptyActivity", "onRewardVideoAdLoad...");
            }

            @Override
            public void onCache(RewardAdInfo rewardAdInfo) {
                AppLog.logToFile("GameScoreEmptyActivity", "onRewardVideoAdCached showRewardAD...");
                try {
                    // Only the first onCache call is handled. A later one returns early, but
                    // finally still calls finish().
                    if (rewardHandled) {
                        return;
                    }
                    rewardHandled = true;
                    if (null != loadingDialog) {
                        // The dialog is dismissed one second later on the main handler, and only
                        // if the activity is not finishing; otherwise onDestroy dismisses a
                        // still-showing dialog.
                        MelraTecApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }, 1000);
                    } else throw new RemoteException();

                    // The close-popup event is broadcast before EmptyActivity is launched.
                    GameEventReceiver.sendEnergyCoinBroadcast(GameScoreEmptyActivity.this, "event_close_popup_window");

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(MelraTecApplication.getInstance(), EmptyActivity.class);
                    intent.putExtra("source", 116);
                    intent.putExtra("ad_type", 6);
                    // The bean is read from the intent again rather than from the scoreBean field;
                    // both come from the same "bundle_score" extra.
                    intent.putExtra("bundle_score", (ScoreBean) getIntent().getParcelableExtra("bundle_score"));
                    NetworkUtils.canHandleIntent(MelraTecApplication.getInstance(), intent);
                    // Status 3 is reported only when every handoff step ran without throwing. An
                    // exception skips it and is logged, and finally still finishes the activity.
                    reportStatus((byte) 3);
                } catch (Exception e) {
                    AppLog.logToFile("GameScoreEmptyActivity", "onRewardVideoAdCached showRewardAD...");
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a still-showing dialog and drops the reference.
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Reports the action with the bean's gameid; nothing is sent when no bean arrived.
     */
    private void reportStatus(byte action) {
        if (null != scoreBean) {
            GameResultReport.report(scoreBean.gameid, action);
        }
    }

}
