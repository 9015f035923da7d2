/*
 * Shows a full-screen rewarded video ad and reports its lifecycle to a static RewardListener.
 * start() parks the ad in a static field and launches the activity; onCreate takes that ad, asks
 * AdSdkCore for a renderer, places its RewardVideoAdView in the layout and waits for the
 * resource-prepared callback before announcing onShow. The end-card listener turns replay, close
 * and download actions into onComplete, onClose and onClick, while onResume, onPause and onDestroy
 * drive show, hide and destroy on the renderer.
 */
package com.cmcm.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cmcm.ad.RewardVideoLauncher.RewardListener;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;
import com.cmcm.ad.engine.ad.view.AdOperatorListener;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.engine.ad.view.AdResPrepareListener;
import com.cmcm.ad.ui.view.RewardVideoAdView;
import com.cmcm.ad.ui.endcard.EndCardView;

import java.lang.reflect.Field;

public class PicksRewardVideoActivity extends Activity {
    /**
     * Handoff from start() to onCreate; it is never cleared, so it still holds the last started ad
     * after the activity ends.
     */
    private static AdItem pendingAd;
    /**
     * The ad this instance displays, compared with pendingAd in onDestroy to tell whether a newer
     * start() has happened.
     */
    private AdItem shownAd;
    private AdRenderer adController;
    private RewardVideoAdView videoView;
    EndCardView.EndCardListener videoListener = new EndCardView.EndCardListener() {
        // Shows the view's root and hides the tips, timer, volume button, skip progress, tips
        // layout and video surface, each null-checked, then reports onComplete.
        @Override
        public final void onReplay() {
            if (PicksRewardVideoActivity.this.videoView != null) {
                RewardVideoAdView rewardVideoAdView = PicksRewardVideoActivity.this.videoView;
                if (rewardVideoAdView.rootView != null) {
                    rewardVideoAdView.rootView.setVisibility(View.VISIBLE);
                }
                if (rewardVideoAdView.tipsView != null) {
                    rewardVideoAdView.tipsView.setVisibility(View.GONE);
                }
                if (rewardVideoAdView.timeText != null) {
                    rewardVideoAdView.timeText.setVisibility(View.GONE);
                }
                if (rewardVideoAdView.volumeButton != null) {
                    rewardVideoAdView.volumeButton.setVisibility(View.GONE);
                }
                if (rewardVideoAdView.skipProgress != null) {
                    rewardVideoAdView.skipProgress.setVisibility(View.GONE);
                }
                if (rewardVideoAdView.videoTipsLayout != null) {
                    rewardVideoAdView.videoTipsLayout.setVisibility(View.GONE);
                }
                if (rewardVideoAdView.videoView != null) {
                    rewardVideoAdView.videoView.setVisibility(View.GONE);
                }
            }

            if (PicksRewardVideoActivity.rewardListener != null) {
                PicksRewardVideoActivity.rewardListener.onComplete();
            }

        }

        @Override
        public final void onClose() {
            PicksRewardVideoActivity.this.finish();
            if (PicksRewardVideoActivity.rewardListener != null) {
                PicksRewardVideoActivity.rewardListener.onClose();
            }
        }

        @Override
        public final void onDownload() {
            if (PicksRewardVideoActivity.rewardListener != null) {
                PicksRewardVideoActivity.rewardListener.onClick();
            }
        }
    };

    /**
     * Static and shared by every instance; it is set through setRewardListener before start(), and
     * each callback checks it for null.
     */
    static RewardListener rewardListener;

    /**
     * 返回键屏蔽
     */
    @Override
    public void onBackPressed() {
    }

    public static void setRewardListener(RewardListener rewardListener) {
        PicksRewardVideoActivity.rewardListener = rewardListener;
    }

    /**
     * Returns false only for a null context or ad. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start the activity, and the muted extra is always false from here.
     */
    public static boolean start(Context context, AdItem adItem) {
        if (context == null || adItem == null) {
            return false;
        }
        pendingAd = adItem;
        Intent intent = new Intent(context, PicksRewardVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_VIDEO_MUTED", false);
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android O(8.0)强制屏幕方法，通过反射实现
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                Field field = Activity.class.getDeclaredField("mActivityInfo");
                field.setAccessible(true);
                ActivityInfo activityInfo = (ActivityInfo) field.get(this);
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                field.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Every other version locks the screen to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.cm_activity_brand_incentive_video);
        // With no pending ad the activity closes and no listener callback is made.
        if (pendingAd == null) {
            finish();
            return;
        }

        RelativeLayout rootView = findViewById(R.id.full_screen_brand_root_view);
        AdItem adItem = pendingAd;
        shownAd = adItem;

        // The muted extra is handed to setLoaded on the ad's info object, when there is one.
        final AdInfoProvider info = adItem.getInfo();
        if (info != null) {
            info.setLoaded(getIntent().getBooleanExtra("EXTRA_VIDEO_MUTED", false));
        }

        final AdRenderer renderer = AdSdkCore.getInstance()
                .createRenderer(this, pendingAd, null, null);
        // With no renderer, onError gets code -1 and an empty message before the activity closes.
        if (renderer == null) {
            if (rewardListener != null) {
                rewardListener.onError(-1, "");
            }
            finish();
            return;
        }

        adController = renderer;
        View view = renderer.getView();
        // If the renderer's view is not a RewardVideoAdView the activity stays open with an empty
        // layout; adController is already set, so onResume and onPause still call show and hide.
        if (!(view instanceof RewardVideoAdView)) {
            return;
        }

        videoView = (RewardVideoAdView) renderer.getView();
        videoView.setAdVideoListener(videoListener);
        videoView.setSkipEnable(false);

        // Clears the layout before adding the video view so only that view fills the root.
        rootView.removeAllViews();
        rootView.addView(videoView);
        renderer.setAdOperatorListener(new AdOperatorListener() {
            @Override
            public final void onOperate(int type, AdItem adItem) {
            }
        });
        // On success the renderer refreshes and then onShow fires; on failure the code goes to
        // onError with a null message and the activity closes.
        renderer.setAdResPrepareListener(new AdResPrepareListener() {
             @Override
             public final void onPrepared() {
                 renderer.refresh();
                 if (rewardListener != null) {
                     rewardListener.onShow();
                 }
             }

             @Override
             public final void onFailed(final int errorCode) {
                 if (rewardListener != null) {
                     rewardListener.onError(errorCode, null);
                 }
                 finish();
             }
        });
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // FLAG_HARDWARE_ACCELERATED
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Pairs with onPause: the renderer is shown when the activity comes to the foreground and
     * hidden when it leaves.
     */
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.show();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.hide();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
        // The static listener is not kept after this activity unless a later start() has
        // already replaced the ad; set it again before the next start().
        videoListener = null;
        if (pendingAd == shownAd) {
            rewardListener = null;
        }
    }

}
