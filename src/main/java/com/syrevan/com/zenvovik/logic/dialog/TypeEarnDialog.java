/*
 * Shows a full-screen reward dialog that embeds a native ad and offers a double-reward button and
 * a collect button, reporting user actions to several statistics classes. On construction it sets
 * up the window and takes over the ad AdManager holds, rendering it into adContainer or dismissing
 * itself when there is none. The double button loads a rewarded ad through AdCacheManager: once
 * cached, EmptyActivity is requested and this dialog closes a second later, while a load error
 * reloads the embedded ad. dialogFrom selects artwork, report codes and ad placements, and every
 * CoinAlertStat report is sent only while status is 0.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.stats.EarnStats;
import com.syrevan.com.zenvovik.logic.HomeReceiver;
import com.syrevan.com.zenvovik.logic.activity.EmptyActivity;
import com.syrevan.com.zenvovik.logic.ad.AdGameReporter;
import com.syrevan.com.zenvovik.logic.manager.DialogEmptyActivity;
import com.syrevan.com.zenvovik.logic.stats.CoinAlertStat;
import com.zenvovik.logic.widget.CountDownView;
import com.zenvovik.logic.widget.LightStarView;
import com.syrevan.com.zenvovik.widget.HighlightTextView;
import com.syrevan.com.zenvovik.widget.LoadingDialog;
import com.syrevan.com.zenvovik.widget.ad.AdManager;
import com.melratec.game.security.NetworkUtils;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.OrientationUtil;
import com.alterel.security.util.ScreenUtil;
import com.alterel.security.util.TextAnimator;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdOperatorListener;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import ks.cm.antivirus.common.channel.ChannelInfo;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.cn.report.AdActionReport;
import com.melratec.game.cn.report.AdNeedReport;
import com.melratec.game.cn.report.TreasureBoxReport;
import com.drarivik.log.AppLog;
import app.sdk.GameSdk;

/**
 * Receives clicks for the double and collect buttons and home-key events through HomeReceiver.
 */
public final class TypeEarnDialog extends BaseWindowDialog implements View.OnClickListener, HomeReceiver.HomeKeyListener {
    /**
     * Compared as 0, 1 or 2: 0 enables the CoinAlertStat reports, 1 with source 107 makes the
     * collect button open DialogEmptyActivity, and 0 or 2 allow reportClose to report. Nothing in
     * this class assigns it.
     */
    public int status;
    /**
     * Passed to DialogEmptyActivity along with totalCoin, and shown in the collect toast when
     * greater than 0.
     */
    public int addCoin;
    public int totalCoin;
    public boolean hasReceivedAward;
    public boolean rewardDoubled;
    /**
     * Starts at -1; the first constructor sets 107. Sources 107, 112 and 115 are checked
     * throughout, and loadAd forwards the value to AdManager, substituting 110 for -1.
     */
    public int dialogFrom;
    /**
     * When false, setLoading(false) removes the matching button with GONE instead of showing it.
     */
    public boolean doubleEnabled = true;
    public boolean coinEnabled = true;
    /**
     * Nulled after an ad error or cache, so the next double click builds a new one.
     */
    LoadingDialog loadingDialog;
    /**
     * Constructor context, kept apart from context because initContent replaces that with
     * getContext(); used for the Activity checks and the DialogEmptyActivity intent.
     */
    Context activityContext;
    /**
     * Posts the delayed dismiss after a rewarded ad is cached.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageView topImage;
    public TextView comboCountText;
    public LightStarView lightStarView;
    public View scrollView;
    public ViewGroup adContainer;
    public View coinView;
    public TextView coinText;
    public LottieAnimationView flyCoinAnimation;
    public HighlightTextView doubleButton;
    public HighlightTextView getCoinButton;
    public CountDownView closeView;
    public ViewGroup networkFailedGroup;
    public ProgressBar loadingProgress;
    public LinearLayout coinLayout;
    public LinearLayout loadingLayout;
    Context context;
    /**
     * Non-null only once loadAd has passed its null check.
     */
    private AdItem ad;
    private long startTime;
    /**
     * Last listener given to setOnDismissListener, so onClick can move it onto loadingDialog.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private final int statusInit;
    private final int statusReceived;
    private final int statusDoubled;
    /**
     * Always true here; with source 115 it makes loadAd register the box placement.
     */
    private boolean requestBoxAd;

    /**
     * Sets dialogFrom to 107 before loadAd, so AdManager receives 107 and the 107-only coin
     * reports fire.
     */
    public TypeEarnDialog(Context context) {
        super(context, null);
        dialogFrom = -1;
        statusInit = 0;
        statusReceived = 1;
        statusDoubled = 2;
        requestBoxAd = true;

        dialogFrom = 107;

        // loadAd touches adContainer and networkFailedGroup, which only initContent assigns, so
        // those views must already be found when it runs.
        initWindow(context);
        loadAd();
        activityContext = context;
    }

    /**
     * The byte only selects this overload; dialogFrom stays -1, so loadAd hands AdManager 110.
     */
    public TypeEarnDialog(Context context, byte overloadMarker) {
        super(context, null);
        dialogFrom = -1;
        statusInit = 0;
        statusReceived = 1;
        statusDoubled = 2;
        requestBoxAd = true;

        initWindow(context);
        loadAd();
        activityContext = context;
    }

    /**
     * Centers the window and enables dim-behind, lets applyWindowParams adjust the params before
     * they are written back, and creates the LoadingDialog the double button uses.
     */
    private void initWindow(Context context) {
        this.context = context;
        WindowManager.LayoutParams l = getWindow().getAttributes();
        l.gravity = Gravity.CENTER;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        applyWindowParams(l);
        getWindow().setAttributes(l);
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Kept so onClick can hand the listener to loadingDialog; passing null here also clears
        // the copy.
        dismissListener = listener;
        super.setOnDismissListener(listener);
    }

    @Override
    public void applyWindowParams(WindowManager.LayoutParams params) {
        // Zero dim with a translucent black background drawable instead.
        params.dimAmount = 0.0f;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c8000000")));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back is handled by the base first; the report is sent only while status is 0.
        if (status == 0) {
            new CoinAlertStat(CoinAlertStat.ACTION_BACK, getAlertSource()).report();
        }
    }

    @Override
    protected void initContent() {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismiss();
        }
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.activity_type_earn_coin, null));
        startTime = System.currentTimeMillis();
        context = getContext();
        topImage = (ImageView) findViewById(R.id.img_top);
        lightStarView = (LightStarView) findViewById(R.id.light);
        coinView = findViewById(R.id.type_earncoin_view);
        coinText = (TextView) findViewById(R.id.type_earncoin_text);
        closeView = (CountDownView) findViewById(R.id.close_view);
        doubleButton = (HighlightTextView) findViewById(R.id.htx_type_earncoin_get_double);
        getCoinButton = (HighlightTextView) findViewById(R.id.htx_type_earncoin_get_coin);
        flyCoinAnimation = (LottieAnimationView) findViewById(R.id.type_earncoin_fly_coin);
        doubleButton.setOnClickListener(this);
        getCoinButton.setOnClickListener(this);
        comboCountText = (TextView) findViewById(R.id.type_cmb_count);
        loadingProgress = (ProgressBar) findViewById(R.id.center_loading_prgbar);
        scrollView = findViewById(R.id.typing_scrollView);
        coinLayout = (LinearLayout) findViewById(R.id.type_earncoin_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.center_loading_ll);
        networkFailedGroup = (ViewGroup) findViewById(R.id.network_failed_group);
        // Both branches read the same id and differ only in the cast, so the view behind that id
        // must be a ConstraintLayout in portrait and a RelativeLayout otherwise.
        if (OrientationUtil.isPortrait(getContext())) {
            adContainer = (ConstraintLayout) findViewById(R.id.type_earncoin_ad);
        } else {
            adContainer = (RelativeLayout) findViewById(R.id.type_earncoin_ad);
        }
        // The coin animation is visible only while it plays; AnimateCountRunnable positions and
        // starts it.
        flyCoinAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                flyCoinAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flyCoinAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        closeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the close only while status is 0.
                dismiss();
                if (status == 0) {
                    new CoinAlertStat(CoinAlertStat.ACTION_CLOSE, getAlertSource()).report();
                }
            }
        });
        closeView.setOnStopListener(new CountDownView.OnStopListener() {
            @Override
            public void onStop() {
                // Once the countdown stops, the back key can cancel the dialog.
                setCancelable(true);
            }
        });

        // Source 115 gets the first top image and its own double-button text; any other source
        // gets the second image and the regular text.
        if (dialogFrom == 115) {
            topImage.setImageResource(R.drawable.award_dialog_top1);
            if (doubleButton != null) {
                doubleButton.setText("金币随机加倍！");
                return;
            }
        } else {
            topImage.setImageResource(R.drawable.award_dialog_top2);
            if (doubleButton != null) {
                doubleButton.setText("金币翻倍！");
            }
        }
    }

    /**
     * Takes over AdManager's current ad, renders it into adContainer and registers the follow-up
     * placement. With no ad it runs AdManager's pending callback, if any, then dismisses. The
     * rewarded-ad error path calls it again after emptying adContainer; because the first run
     * cleared currentAd, that call dismisses unless AdManager has received a new ad since.
     */
    void loadAd() {
        if (dialogFrom != -1) {
            AppLog.logToFile("TypeEarnDlg", "mDialogFrom != -1");
            AdManager.getInstance().setFrom(dialogFrom);
            if (dialogFrom == 112) {
                new AdActionReport((byte) 9).report(true);
            }
        } else {
            AppLog.logToFile("TypeEarnDlg", "mDialogFrom == -1");
            AdManager.getInstance().setFrom(110);
        }
        ad = AdManager.getInstance().currentAd;
        if (ad == null) {
            AppLog.logToFile("TypeEarnDlg", "ad is null");
            if (AdManager.getInstance().getPendingCallback() != null) {
                AdManager.getInstance().getPendingCallback().run();
            }
            dismiss();
            return;
        } else {
            // The ad is taken over by this dialog, so clear the manager's pending state
            AdManager adManager = AdManager.getInstance();
            adManager.pendingCallback = null;
            adManager.currentAd = null;
            if (adManager.timer != null) {
                adManager.timer.cancel();
                adManager.timer = null;
            }
        }

        ad.setAdType(0);
        // The display status always reports visible and playing, and getStatus returns a fixed
        // gray ARGB color.
        AdRenderer view = AdEventReporter.getInstance().createRenderer(getContext(), ad, new AdDisplayStatus() {
            @Override
            public int getStatus() {
                return Color.argb(0xff, 0x87, 0x92, 0xa5);
            }

            @Override
            public boolean isVisible() {
                return true;
            }

            @Override
            public boolean isPlaying() {
                return true;
            }
        }, null);
        if (view == null) {
            AppLog.logToFile("TypeEarnDlg", "ad view is null");
            dismiss();
            return;
        }
        view.setAdOperatorListener(new AdOperatorListener() {
            @Override
            public void onOperate(int op, AdItem ad) {
                switch (op) {
                    case 0:
                        if (dialogFrom == 107) {
                            CashCenter.getInstance().reportCoinsDetails((byte) 6);
                        }
                        if (status == 0) {
                            new CoinAlertStat(CoinAlertStat.ACTION_AD_CLICK, getAlertSource()).report();
                            if (dialogFrom == 115) {
                                TreasureBoxReport.report((byte) 4);
                            }
                        }
                        if (ad != null && ad.getPosId() != null && ad.getPosId().equals("3535141")) {
                            new AdActionReport((byte) 12).report(true);
                        }
                        if (!NetworkUtil.isWifi(getContext())) {
                            break;
                        }
                        checkChannel();
                    case 1:
                        dismiss();
                        break;
                }
            }
        });
        // Alpha 0, so the dialog's own background shows through the ad.
        view.getView().setBackgroundColor(0x00FFFFFF);
        view.refresh();
        if (dialogFrom == 112) {
            new AdActionReport((byte) 10).report(true);
            new AdActionReport((byte) 11).report(true);
        }
        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(view.getView());
        AppLog.logToFile("TypeEarnDlg", "show ad view");
        if (dialogFrom == 107) {
            CashCenter.getInstance().reportCoinsDetails((byte) 5);
        }
        // The failed-network group is hidden once the ad view is in place.
        networkFailedGroup.setVisibility(View.GONE);
        EarnStats.reportDialog(110);
        if (view == null || view.getView() == null) {
            adContainer.setVisibility(View.GONE);
            networkFailedGroup.setVisibility(View.VISIBLE);
        }

        // Only one follow-up happens: source 115 with requestBoxAd registers the box placement,
        // 112 only reports the need, and any other source registers the default placement.
        if (dialogFrom == 115 && requestBoxAd) {
            requestAd("3535103");
            AdNeedReport.report(" ", (byte) 4, (byte) 1);
            return;
        }
        if (dialogFrom == 112) {
            AdNeedReport.report(" ", (byte) 3, (byte) 1);
            return;
        }
        requestAd("3535102");
    }

    /**
     * Does nothing when AdEventReporter has no instance.
     */
    private static void requestAd(String placementId) {
        if (AdEventReporter.getInstance() != null) {
            AdEventReporter.getInstance().registerSettings(placementId, new AdGameReporter(placementId));
        }
    }

    /**
     * Swaps the reward view for the up-tip text: art and both buttons are hidden and the countdown
     * stops. In portrait coinText gets 15, 14 and 15 dp margins with bottom 0, which requires its
     * params to be RelativeLayout params or the cast throws.
     */
    public void showUpTip() {
        topImage.setVisibility(View.GONE);
        lightStarView.setVisibility(View.GONE);
        doubleButton.setVisibility(View.GONE);
        getCoinButton.setVisibility(View.GONE);
        closeView.stopCountDown();
        coinText.setText(R.string.coinball_uptip);
        if (OrientationUtil.isPortrait(getContext())) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coinText.getLayoutParams();
            lp.setMargins(ScreenUtil.dpToPx(15.0f), ScreenUtil.dpToPx(14.0f), ScreenUtil.dpToPx(15.0f), 0);
            coinText.setLayoutParams(lp);
        }
        coinLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the network-failed group in place of the coins, after a failed grant.
     */
    public void showError() {
        coinLayout.setVisibility(View.GONE);
        coinView.setVisibility(View.GONE);
        networkFailedGroup.setVisibility(View.VISIBLE);
    }

    /**
     * True hides the reward view and leaves both buttons INVISIBLE, keeping their space, behind
     * the loading indicator. False restores everything, with doubleEnabled and coinEnabled
     * choosing between VISIBLE and GONE for each button.
     */
    public void setLoading(boolean loading) {
        if (loading) {        //加载广告中
            loadingProgress.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            doubleButton.setVisibility(doubleEnabled ? View.INVISIBLE : View.GONE);
            getCoinButton.setVisibility(coinEnabled ? View.INVISIBLE : View.GONE);

            doubleButton.setVisibility(View.INVISIBLE);
            getCoinButton.setVisibility(View.INVISIBLE);
            coinText.setVisibility(View.INVISIBLE);
            coinLayout.setVisibility(View.GONE);
            coinView.setVisibility(View.GONE);
        } else {                 //加载广告结束
            loadingProgress.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            doubleButton.setVisibility(doubleEnabled ? View.VISIBLE : View.GONE);
            getCoinButton.setVisibility(coinEnabled ? View.VISIBLE : View.GONE);
            coinText.setVisibility(View.VISIBLE);
            coinLayout.setVisibility(View.VISIBLE);
            coinView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean shouldIntercept() {
        return true;
    }

    @Override
    public void show() {
        // The 0.5 becomes scrollView's vertical bias through showWithDimAmount, centering it; the
        // window dim is not changed here.
        showWithDimAmount(0.5f);
    }

    /**
     * Reports a treasure-box close only for source 115 while the ad is visible, the network-failed
     * group is not, and status is 0 or 2.
     */
    public void reportClose() {
        if (dialogFrom == 115 &&
                adContainer != null && adContainer.getVisibility() == View.VISIBLE &&
                networkFailedGroup != null && networkFailedGroup.getVisibility() != View.VISIBLE &&
                (status == 0
                        || status == 2)) {
            TreasureBoxReport.report((byte) 3);
        }
    }

    public void setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
    }

    public void showWithDimAmount(float amount) {
        // Despite the name, the amount becomes scrollView's vertical bias, applied before the base
        // show.
        setScrollBias(amount);
        super.show();
    }

    /**
     * Applies only in portrait, and only when scrollView's layout params are null or a
     * ConstraintLayout.LayoutParams. Any other params type is left unchanged.
     */
    public void setScrollBias(float bias) {
        if (!OrientationUtil.isPortrait(getContext())) {
            return;
        }
        if (scrollView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        if (lp == null || lp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams layoutParams = null;
            if (lp != null) {
                layoutParams = (ConstraintLayout.LayoutParams) lp;
            } else {
                // Without params, builds match-width, wrap-height params constrained to all four
                // parent edges (0 is the parent id) with 23.33 dp side margins, so the bias has
                // both edges to act between.
                layoutParams = new ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = ScreenUtil.dpToPx(23.33f);
                layoutParams.rightMargin = ScreenUtil.dpToPx(23.33f);
                layoutParams.leftToLeft = 0;
                layoutParams.rightToRight = 0;
                layoutParams.topToTop = 0;
                layoutParams.bottomToBottom = 0;
            }
            // 0 pins the view to the top edge and 1 to the bottom edge.
            layoutParams.verticalBias = bias;
            scrollView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void dismiss() {
        // Cancels text animations before closing; closeView is null until initContent has found
        // it.
        TextAnimator.cancelAll();
        if (closeView != null) {
            closeView.stopCountDown();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == doubleButton) {
            AppLog.logToFile("TypeEarnDlg", "on click double");
            // Without a connection only a toast appears and nothing is reported or loaded.
            boolean netConnected = NetworkUtil.isNetworkAvailable(getContext());
            if (!netConnected) {
                Toast.makeText(GameSdk.getInstance().appContext, R.string.network_error_wait_retry, Toast.LENGTH_SHORT).show();
                AppLog.logToFile("TypeEarnDlg", "double network err");
                return;
            }

            if (status == 0) {
                new CoinAlertStat(CoinAlertStat.ACTION_DOUBLE, getAlertSource()).report();
            }
            if (dialogFrom == 115) {
                TreasureBoxReport.report((byte) 5);
                AdNeedReport.report(" ", (byte) 4, (byte) 3);
            } else {
                AdNeedReport.report(" ", (byte) 1, (byte) 3);
            }
            CashCenter.getInstance().reportCoinsDetails((byte) 4);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            // Moves the outer dismiss listener to the loading dialog and clears it here, so it
            // fires when loading ends, not when this dialog closes. Because the override also
            // stores null, a second double click gives the new loading dialog no listener.
            loadingDialog.setOnDismissListener(dismissListener);
            setOnDismissListener(null);
            String adPlacementId = "3535153";
            // Source 115 loads from the box placement and reports first when the cache check
            // misses.
            if (dialogFrom == 115) {
                adPlacementId = "353511x";
                boolean hasCached = AdCacheManager.getInstance().checkCache("353511x", true);
                if (!hasCached) {
                    TreasureBoxReport.report((byte) 6);
                }
            }
            AdCacheManager.getInstance().loadAd(adPlacementId, 1, new RewardAdCallback() {
                @Override
                public void onLoad(RewardAdInfo rewardAdInfo) {
                    if (dialogFrom == 115) {
                        TreasureBoxReport.report((byte) 7);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    AppLog.error("_gift", "loadAd error:" + errorMsg + "|| src=" + dialogFrom);
                    AppLog.logToFile("TypeDlg", "fetch err:" + errorCode + ",msg:" + errorMsg + ",src=" + dialogFrom);
                    if (errorCode == 8899) {
                        Toast.makeText(GameSdk.getInstance().appContext, R.string.ad_not_ready, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GameSdk.getInstance().appContext, R.string.network_error_wait_retry, Toast.LENGTH_SHORT).show();
                    }
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                        loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCache(RewardAdInfo rewardAdInfo) {
                    // The delayed close happens only when activityContext is an Activity and, a
                    // second later, only if that Activity is not finishing; otherwise both dialogs
                    // stay open.
                    try {
                        if (activityContext != null && activityContext instanceof Activity) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!((Activity) activityContext).isFinishing()) {
                                        dismiss();
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                    }
                                }
                            }, 1000);
                        }
                        // NEW_TASK lets the intent start from a non-Activity context; only sources
                        // 115 (ad_type 5) and 107 (ad_type 1) get source and ad_type extras.
                        Intent it = new Intent();
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.setClass(context, EmptyActivity.class);
                        AppLog.logToFile("TypeEarnDlg", "loadAd success || src=" + dialogFrom + " >> showRewardAD");
                        if (dialogFrom == 115) {
                            it.putExtra("source", 115);
                            it.putExtra("ad_type", 5);
                        } else if (dialogFrom == 107) {
                            it.putExtra("source", 107);
                            it.putExtra("ad_type", 1);
                        }
                        NetworkUtils.canHandleIntent(context, it);
                    } catch (Exception e) {
                        AppLog.logToFile("TypeEarnDlg", "err:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } else if (v == getCoinButton) {
            // Status 1 with source 107, or source 112 or 115, dismisses and opens
            // DialogEmptyActivity; any other case dismisses and toasts the amount, leaving out the
            // number when addCoin is 0 or less.
            if (status == 1 && dialogFrom == 107) {
                dismiss();
                openDialogActivity();
            } else if (dialogFrom == 112
                    || dialogFrom == 115) {
                dismiss();
                openDialogActivity();
            } else {
                dismiss();
                String toastStr;
                if (addCoin > 0) {
                    toastStr = "成功领取" + addCoin + "金币";
                } else {
                    toastStr = "成功领取" + "金币";
                }
                Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openDialogActivity() {
        // Built from activityContext but started with context; carries dialog_target 1 and both
        // coin counts.
        Intent intent = new Intent(activityContext, DialogEmptyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_target", 1);
        intent.putExtra("total_coin", totalCoin);
        intent.putExtra("add_coin", addCoin);
        if (activityContext instanceof Activity) {
            ((Activity) activityContext).overridePendingTransition(0, 0);
        }
        context.startActivity(intent);
    }

    public byte getAlertSource() {
        // Source 115 maps to the treasure-box source and any other to the default, for every
        // CoinAlertStat report.
        if (dialogFrom == 115) {
            return CoinAlertStat.SOURCE_TREASURE_BOX;
        } else {
            return CoinAlertStat.SOURCE_DEFAULT;
        }
    }

    @Override
    public void onHomeKey() {
        // Only reports the home key; the dialog stays open.
        if (status == 0) {
            new CoinAlertStat(CoinAlertStat.ACTION_HOME, getAlertSource()).report();
        }
    }

    public static boolean checkChannel() {
        String channel = ChannelInfo.getChannelId();
        // Calling equals on the literals makes a null channel id return false rather than throw.
        return "100008".equals(channel) || "2010000010".equals(channel);
    }
}
