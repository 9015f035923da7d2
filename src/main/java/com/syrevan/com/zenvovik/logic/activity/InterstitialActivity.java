/*
 * Shows one already-loaded ad full screen, taken from BackgroundRunner.pendingAd, with a close
 * button and reporting that depends on the source type. parseIntent reads the "from" source, the
 * jump flag, the delay and "sense"; showAd then takes the pending ad, clears the holder, renders
 * it through AdEventReporter's renderer and wires ad actions to finish. Source 111 shows a
 * five-second countdown before the close button appears and blocks the back key until then. Source
 * 114 counts a treasure native ad at most once per interval, and source 109 reports a wheel
 * display. A delayed WHAT_JUMP message finishes the activity, and finish drops any pending
 * message.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.AdHelper;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.ad.BackgroundRunner;
import com.syrevan.com.zenvovik.ad.SourceTracker;
import ks.cm.antivirus.common.channel.ChannelInfo;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.syrevan.com.zenvovik.logic.stats.H5GameAdStat;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdOperatorListener;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.ui.util.DensityUtils;
import com.melratec.game.core.sdk.tasks.GameSdkTasks;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.cn.report.GameListAdReport;
import com.melratec.game.cn.report.ReportParams;
import com.melratec.game.cn.report.ReportStatusHolder;
import com.melratec.game.cn.report.WheelAdDisplayReport;
import com.drarivik.log.AppLog;
import app.sdk.GameSdk;

public class InterstitialActivity extends Activity {
    private static final int WHAT_JUMP = 1;

    private Activity activity;
    AdItem adView;
    String adSessionId;
    /**
     * Defaults to 0; only 109, 111 and 114 change behaviour in showAd and onDestroy.
     */
    int sourceType = 0;
    private boolean isJumpDelayed = false;
    /**
     * Raised to at least 3000 ms in showAd before the jump message is scheduled.
     */
    private long delayTime = 3000;
    private int sense = 0;
    private RelativeLayout rootView;
    private TextView timeRemainingText;
    private View closeButton;

    /**
     * Runs on the main looper; WHAT_JUMP finishes the activity unless it is already finishing.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_JUMP) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    /**
     * Counts down 5000 ms in 500 ms ticks, showing millisUntilFinished / 1000 + 1 seconds: 4500
     * shows 5 and 3500 shows 4. onFinish swaps the countdown text for the close button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            int second = (int) ((millisUntilFinished) / 1000) + 1;
            timeRemainingText.setText(String.format(activity.getResources().getString(R.string.cm_ad_time_remaining), second));
        }

        @Override
        public void onFinish() {
            timeRemainingText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            countDownTimer.cancel();
        }
    };

    /**
     * Posted through GameSdkTasks only for source 111, and removed again in onDestroy.
     */
    private Runnable startCountdown = new Runnable() {
        @Override
        public void run() {
            countDownTimer.start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitial_activity_layout);

        activity = this;
        // The session id passed to GameListAdReport is the current ReportStatusHolder status
        // turned into a string.
        adSessionId = String.valueOf(ReportStatusHolder.getInstance().getStatus());

        rootView = (RelativeLayout)findViewById(R.id.interstitial_root_view);
        timeRemainingText = (TextView)findViewById(R.id.interstitial_time_remaining);
        timeRemainingText.setText(String.format(activity.getResources().getString(R.string.cm_ad_time_remaining), 5));
        Intent intent = getIntent();
        // With a null intent, finish is requested, but showAd still runs using the default fields
        // (source 0, no jump).
        if (intent == null) {
            finish();
        } else {
            parseIntent(intent);
        }
        showAd();
    }

    private void showAd() {
        BackgroundRunner pendingAd = BackgroundRunner.getInstance();
        adView = pendingAd.pendingAd;

        // With no pending ad, the holder's callback, if any, gets onDismiss and the activity
        // finishes.
        if (adView == null) {
            if(BackgroundRunner.getInstance().getCallback() != null) {
                BackgroundRunner.getInstance().getCallback().onDismiss();
            }
            finish();
            return;
        }
        // Each path clears the holder's callback and pending ad and calls reset, so the ad is used
        // once; every source except 109 also nulls the static instance field.
        if(sourceType != 109) {
            BackgroundRunner holder = BackgroundRunner.getInstance();
            holder.callback = null;
            holder.pendingAd = null;
            BackgroundRunner.instance = null;
            holder.reset();
        } else {
            BackgroundRunner holder = BackgroundRunner.getInstance();
            holder.callback = null;
            holder.pendingAd = null;
            holder.reset();
        }

        adView.setAdType(21);
        AdRenderer mRenderer = AdEventReporter.getInstance().createRenderer(this, adView, null, null);
        if(mRenderer == null) {
            finish();
            return ;
        }
        // Action 0 reports the interaction. It then stays open, cancelling the pending jump, when
        // not on Wi-Fi or when shouldShowInterstitial is true; otherwise it falls through to
        // finish like action 1. For example, on Wi-Fi with shouldShowInterstitial false, the
        // activity finishes.
        mRenderer.setAdOperatorListener(new AdOperatorListener() {
            @Override
            public void onOperate(int action, AdItem adItem) {
                switch (action) {
                    case 0 :
                        if(adView.getPosId().equals("3535101")){
                            new H5GameAdStat((byte) 4).report();
                        }
                        if (sourceType == 114) {
                            GameListAdReport.report((byte) 4, ReportParams.name, adSessionId);
                        } else if(sourceType == 109){
                            WheelAdDisplayReport.report((byte) 4);
                        }
                        if(!NetworkUtil.isWifiConnecting(getApplicationContext()) || shouldShowInterstitial()) {
                            handler.removeMessages(WHAT_JUMP);
                            break;
                        }
                        // fall through to finish
                    case 1 :
                        finish();
                        break;
                }
            }
        });
        mRenderer.refresh();

        // Stats 2 and 3 are reported on render only for position "3535101", the position
        // H5GameActivity registers in showAdvertisement case 0.
        if(adView.getPosId().equals("3535101")){
            new H5GameAdStat((byte) 2).report();
            new H5GameAdStat((byte) 3).report();
        }
        rootView.addView(mRenderer.getView());

        closeButton = LayoutInflater.from(this).inflate(R.layout.interstitial_close_btn_layout, null);
        if(closeButton != null) {
            // Close themes 3 and 4 use the borderless close background; the button is 30 by 19 dp,
            // pinned top-right with 14 dp top and 18 dp right margins.
            int closeTheme = AdSdkCore.getInstance().getValueProvider().getInt(0);
            if (closeTheme == 3 || closeTheme ==4) {
                closeButton.findViewById(R.id.app_close).setBackgroundResource(R.drawable.no_border_close_btn);
            }
            int width = DensityUtils.dpToPx(this, 30.0F);
            int height = DensityUtils.dpToPx(this, 19.0F);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
            params.setMargins(0, DensityUtils.dpToPx(this, 14.0F), DensityUtils.dpToPx(this, 18.0F), 0);
            closeButton.setLayoutParams(params);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            rootView.addView(closeButton);
        }

        // For source 111 the close button stays hidden until the countdown ends; every other
        // source shows it at once.
        if(sourceType == 111) {
            GameSdkTasks.postTask(0, startCountdown);
            timeRemainingText.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        if(isJumpDelayed) {
            // A requested delay below 3000 ms is raised to 3000: delay_time 1000 becomes 3000,
            // while 5000 stays 5000.
            if (delayTime < 3000L) {
                delayTime = 3000L;
            }
            if(handler != null) {
                handler.sendEmptyMessageDelayed(WHAT_JUMP, delayTime);
            }
        }

        SourceTracker.track(sourceType);

        if (sourceType == 114) {
            TreasureManager treasureManager = TreasureManager.getInstance();

            if (CashCenter.getInstance().isWithdrawEnabled()) {
                // need is the interval in ms; a native ad counts only if at least that long has
                // passed since the last counted one. With a 30 s interval and the last count 10 s
                // ago, need is 30000, and the log shows 20000 ms still to wait.
                long need = AdHelper.getInterstitialInterval() * 1000;
                long last = GameSdk.getInstance().requestManager.getLong("treasure_manager_last_native_ad");
                long now = System.currentTimeMillis();
                if (now - last >= need) {
                    AppLog.logToFile("_gift_Treas", "add show native:" + (treasureManager.rewardAdCount + treasureManager.nativeAdCount) + "/" + treasureManager.adNeed);

                    GameSdk.getInstance().requestManager.putLong("treasure_manager_last_native_ad", now);
                    treasureManager.nativeAdCount++;
                } else {
                    AppLog.logToFile("_gift_Treas", "not add show native: now=" + now + ",last=" + last + ",needInter=" + need + ",need=" + (need + last - now));
                }
            }

            GameListAdReport.report((byte) 3, ReportParams.name, adSessionId);
        }

        if(sourceType == 109) {
            WheelAdDisplayReport.report((byte) 3);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            finish();
        } else {
            parseIntent(intent);
            showAd();
        }
    }

    private void parseIntent(Intent intent) {
        sourceType = intent.getIntExtra("from", 0);
        isJumpDelayed = intent.getBooleanExtra("is_jump", false);
        delayTime = intent.getLongExtra("delay_time", 3000L);
        sense = intent.getIntExtra("sense", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        // Drops every pending message, including WHAT_JUMP, so a delayed jump cannot fire after
        // finishing.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and removes its posted start task; source 111 also broadcasts
        // ACTION_ACTIVITY_CLOSE.
        if(null != countDownTimer) {
            countDownTimer.cancel();
        }
        GameSdkTasks.removeTask(startCountdown);
        if(sourceType == 111) {
            Intent intent = new Intent().setAction("ACTION_ACTIVITY_CLOSE");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    /**
     * True only for channel "100008" or "2010000010" when the value provider's int at key 1 equals
     * 1.
     */
    public static boolean shouldShowInterstitial() {
        String adId = ChannelInfo.getChannelId();
        boolean isNotPass = "100008".equals(adId) || "2010000010".equals(adId);
        return isNotPass && (1 == AdSdkCore.getInstance().getValueProvider().getInt(1));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while the countdown text is showing; after that, onBackPressed
        // simply finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK && timeRemainingText.isShown()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
