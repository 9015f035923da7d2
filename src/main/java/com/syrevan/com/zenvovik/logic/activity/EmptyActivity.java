/*
 * Drives a rewarded ad from load to close and files usage reports along the way. Ad type 5 files
 * treasure box reports, and ad type 6 files game-result reports against the score's game id when a
 * score was passed. Once a view completes, the listener records that a reward was earned, and on
 * wifi it preloads another ad for the same placement. The close broadcast depends on both that
 * flag and the time since the last send.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.syrevan.com.zenvovik.logic.placement.PlacementIds;
import com.alterel.security.BaseFragmentActivity;
import com.alterel.security.util.NetworkUtil;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.cn.report.GameResultReport;
import com.melratec.game.cn.report.TreasureBoxReport;
import com.drarivik.log.AppLog;

/**
 * Invisible host that loads a rewarded ad for the given ad_type and shows it. When the ad closes
 * after a full view, it broadcasts MELRATEC_ACTION_ACTIVITY_CLOSE with the source and score. Any load
 * or show error just finishes the activity.
 */
public class EmptyActivity extends BaseFragmentActivity {

    /**
     * Set when the activity is constructed and moved forward after each broadcast; onClose
     * compares against it.
     */
    long startTime;

    public EmptyActivity() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final int source = getIntent().getIntExtra("source", 0);
        // Defaults to 1 when the extra is missing; only 5 and 6 trigger reporting.
        final int adType = getIntent().getIntExtra("ad_type", 1);
        // May be null, so every game-result report also checks for a score.
        final ScoreBean scoreBean = (ScoreBean) getIntent().getParcelableExtra("bundle_score");

        AppLog.logToFile("EmptyActivity", "double empty onCreate || src=" + source);

        // Treasure box reporting starts before any load is attempted.
        if (5 == adType) {
            TreasureBoxReport.report((byte) 8);
        }
        String placementId = PlacementIds.getId(adType);


        // Showing waits for onCache; onLoad only logs.
        AdCacheManager.getInstance().loadAd(placementId, 1, new RewardAdCallback() {
            @Override public void onError(int errorCode, String errorMsg) {
                AppLog.logToFile("EmptyActivity", "onError :" + errorCode + ",msg:" + errorMsg);
                finish();
            }

            @Override public void onLoad(RewardAdInfo rewardAdInfo) {
                AppLog.logToFile("EmptyActivity", "onRewardVideoAdLoad~");

            }

            @Override public void onCache(RewardAdInfo rewardAdInfo) {
                AppLog.logToFile("EmptyActivity", "onRewardVideoAdCached~");


                AdCacheManager.getInstance().showAd(EmptyActivity.this, rewardAdInfo, new RewardAdListener() {
                    // Belongs to this listener alone and is set only in onComplete, so closing an
                    // ad that was not fully watched broadcasts nothing.
                    private boolean rewardGranted = false;

                    @Override public void onShow() {
                        // The activity is asked to finish as soon as the ad appears, which is why
                        // onClose and onError check isFinishing before calling finish again.
                        finish();
                    }

                    @Override public void onClick() {
                        if (5 == adType) {
                            TreasureBoxReport.report((byte) 10);
                        } else if (6 == adType && scoreBean != null) {
                            GameResultReport.report(scoreBean.gameid, (byte) 5);
                        }
                    }

                    @Override public void onClose() {
                        if (rewardGranted) {
                            AppLog.logToFile("EmptyActivity", "onAdClose to send msg src=" + source);
                            // throttle the close broadcast
                            long curr = System.currentTimeMillis();
                            // Example: constructed at t=0 and closed at t=150 ms, nothing is sent;
                            // closed at t=5000 ms, the broadcast goes out and startTime becomes
                            // 5000.
                            if (curr - startTime >= 200) {
                                Intent intent = new Intent("MELRATEC_ACTION_ACTIVITY_CLOSE");
                                intent.putExtra("source", source);
                                // Reads the score straight from the intent again rather than using
                                // scoreBean, so a missing extra passes null along.
                                intent.putExtra("bundle_score", (ScoreBean) getIntent().getParcelableExtra("bundle_score"));
                                sendBroadcast(intent);
                                startTime = curr;
                            }
                        }
                        if (!isFinishing()) {
                            finish();
                        }
                    }

                    @Override public void onComplete() {
                        rewardGranted = true;
                        if (5 == adType) {
                            TreasureBoxReport.report((byte) 9);
                        } else if (6 == adType && scoreBean != null) {
                            GameResultReport.report(scoreBean.gameid, (byte) 4);
                        }


                        // Preloading happens only on wifi. Type 6 without a score falls into the
                        // else branch, which files a report only for type 5.
                        if (NetworkUtil.isWifi(EmptyActivity.this)) {
                            if (6 == adType && scoreBean != null) {
                                GameResultReport.report(scoreBean.gameid, (byte) 1);
                            } else {
                                if (5 == adType) {
                                    TreasureBoxReport.report((byte) 6);
                                }
                            }

                            // Resolves to the same placement as the outer load, since adType does
                            // not change.
                            String placementId = PlacementIds.getId(adType);
                            AppLog.logToFile("EmptyActivity", "preload ad.");
                            AdCacheManager.getInstance().preloadAd(placementId, 1, new RewardAdCallback() {
                                @Override public void onError(int errorCode, String errorMsg) {
                                    AppLog.logToFile("EmptyActivity", "p onError :" + errorCode + ",msg:" + errorMsg);
                                }

                                @Override public void onLoad(RewardAdInfo rewardAdInfo) {
                                    // Reports that the preloaded ad finished loading, with the
                                    // same type and score rules as above.
                                    if (6 == adType && scoreBean != null) {
                                        GameResultReport.report(scoreBean.gameid, (byte) 2);
                                    } else {
                                        if (5 == adType) {
                                            TreasureBoxReport.report((byte) 7);
                                        }
                                    }
                                }

                                @Override public void onCache(RewardAdInfo rewardAdInfo) {

                                }
                            });
                        }
                    }

                    @Override public void onError(int errorCode, String errorMsg) {
                        AppLog.logToFile("EmptyActivity", "show error :" + errorCode + ",msg:" + errorMsg);
                        if (!isFinishing()) {
                            finish();
                        }
                    }

                });
            }
        });

    }

    @Override public boolean isEnabled() {
        return true;
    }

    @Override public int[] getIds() {
        return new int[0];
    }
}
