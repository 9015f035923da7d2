/*
 * Builds and shows the end-of-game result popups over the game activity, and routes upload results
 * from a bundle to the right popup. Each show method inflates view_game_result_coin, sets which
 * parts of its GameScoreContainer are visible and dismisses any popup still showing. It then
 * replaces the one shared popupWindow, posts showAtLocation to the activity's decor view, and
 * stores a DismissTask that the container's claim and close listeners run. handleScoreResult picks
 * the activity from the app id. It then shows the max-coin-limit popup under a per-game daily
 * limit kept in GlobalPref, logs an unconfigured game, or shows an error toast. One instance is
 * reached through ManagerHolder.
 */
package com.melratec.game.main.game.score;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syrevan.com.zenvovik.logic.dialog.CoinResultDialog;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.syrevan.com.zenvovik.logic.stats.GameResultStat;
import com.alterel.security.util.NumberFormatter;
import com.alterel.security.util.SameDayChecker;
import com.alterel.security.util.TextAnimator;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.GameScoreResultBean;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.state.GameState;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.main.toast.ToastManager;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.h5platform.client.PelviToWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class GameScoreResultManager {

    /**
     * The single popup shared by all show methods. Each show replaces it, dismiss() sets it to
     * null, and DismissTask dismisses it without clearing the field.
     */
    PopupWindow popupWindow;

    /**
     * 生成结算结果列表.
     */
    private List<GameScoreResultBean> gameScoreResults = new ArrayList<>();
    DismissTask dismissTask;

    private GameScoreResultManager() {
    }

    /**
     * Dismisses the current popup when a claim or close listener runs it. It returns silently if
     * the activity is gone, finishing or destroyed, or if no popup is showing. It dismisses only
     * while GameState.isFirstLaunch is true and otherwise just logs. On dismissal it reports type
     * 4 with its stored game id and report type: 6 for the score and double-coin popups, 5 for the
     * max-limit popup.
     */
    final class DismissTask implements Runnable {
        private WeakReference<Activity> activityRef;
        private String gameId = "";
        private int reportType;

        DismissTask(WeakReference<Activity> activityRef, String gameId, int reportType) {
            this.activityRef = activityRef;
            this.gameId = gameId;
            this.reportType = reportType;
        }

        @Override
        public void run() {
            if (null != activityRef && null != activityRef.get()) {
                if (null == popupWindow) {
                    return;
                }
                if (!popupWindow.isShowing()) {
                    return;
                }
                if (activityRef.get().isFinishing()) {
                    return;
                }
                if (activityRef.get().isDestroyed()) {
                    return;
                }
                if (GameState.isFirstLaunch) {
                    popupWindow.dismiss();
                    reportEarnEvent((byte) 4, gameId, (byte) reportType);
                    AppLog.error("GameScoreResult", "activity is foreground dismiss");
                } else {
                    AppLog.error("GameScoreResult", "activity is not foreground");
                }
            }
        }
    }

    /**
     * Only builds and stores the task, replacing any earlier one. Nothing here posts or delays it,
     * so it runs only when a listener calls it.
     */
    private void scheduleDismiss(WeakReference<Activity> activityRef, String gameId, int reportType) {
        dismissTask = new DismissTask(activityRef, gameId, reportType);
    }

    /**
     * Logs, then applies the same checks as dismiss().
     */
    public final void dismissOnAdShown(WeakReference<Activity> activityRef) {
        AppLog.logToFile("GameScoreResult", "dismissByShowADSucceed...");
        dismiss(activityRef);
    }

    /**
     * Each guard returns quietly; only a popup showing over a live, unfinished activity is
     * dismissed. Setting the field to null makes any later DismissTask run stop at its null check.
     */
    public final void dismiss(WeakReference<Activity> activityRef) {
        if (null == activityRef || null == activityRef.get()) {
            return;
        }

        if (null == popupWindow) {
            return;
        }

        if (!popupWindow.isShowing()) {
            return;
        }
        if (activityRef.get().isFinishing()) {
            return;
        }
        if (activityRef.get().isDestroyed()) {
            return;
        }
        popupWindow.dismiss();
        popupWindow = null;
    }

    public static void handleScoreResult(int appId, final Bundle bundle) {
        int error_code;

        // A null bundle returns before anything is logged.
        if (bundle == null) return;
        final WeakReference<Activity> activityRef;
        // App id 2 takes the Cocos game activity, cast to Activity; every other id uses the static
        // reference held by PelviToWebViewActivity. A missing activity is handled by each popup's
        // own guard.
        if (appId == 2) {
            activityRef = new WeakReference<Activity>((Activity) CocosGameActivity.getContext());
        } else {
            activityRef = PelviToWebViewActivity.activityRef;
        }

        error_code = bundle.getInt("bundle_error_code");
        final int score = bundle.getInt("bundle_score");
        final String gameId = bundle.getString("bundle_game_id");

        if (2005 == error_code) {//金币达到上限
            long requestTime = bundle.getLong("bundle_game_request_time");
            // The popup is attempted only when shouldShowMaxLimit allows it, and the stored time
            // and count are updated only when the popup was accepted.
            boolean isShowMaxLimit = ManagerHolder.getInstance().shouldShowMaxLimit(requestTime, gameId);
            boolean isShowed = false;
            if (isShowMaxLimit) {
                isShowed = ManagerHolder.getInstance().showMaxCoinLimitPopup(activityRef, score, gameId);
            }

            if (isShowed) {
                reportEarnEvent((byte) 1, gameId, (byte) 5);
                // Stores the request time as this game's last show time under the game id plus
                // "_time", then raises the count kept through getCountFor/setCountFor, so a count
                // of 1 becomes 2.
                GlobalPref.getInstance(1).putLong(gameId + "_time", requestTime);
                int totalCount = GlobalPref.getInstance(1).getCountFor(gameId);
                GlobalPref.getInstance(1).setCountFor(gameId, totalCount + 1);
            }
        } else if (4002 == error_code) {//未配置
            AppLog.error("GameScoreResult", "this game no config.");
        } else {
            // The error toast and report require the game id to equal GameState.currentGameId.
            boolean isShowScoreError = ManagerHolder.getInstance().isShowScoreError(gameId);
            if (isShowScoreError) {
                ToastManager.showText(MelraTecApplication.getInstance().getString(R.string.game_score_error_tip));
                reportEarnEvent((byte) 1, gameId, (byte) 4);
            }
        }

        // Logged for every non-null bundle, whichever branch ran.
        AppLog.logToFile("GameScoreResult", "upload score error:" + error_code);
    }

    /**
     * Only for the current game; resets the daily count on a new day, at most 3 times a day.
     */
    private boolean shouldShowMaxLimit(long requestTime, String gameId) {
        // gameId must equal GameState.currentGameId, and both must be non-empty. On a new day the
        // count is reset to 0 and true is returned. On the same day, counts 0 to 2 return true and
        // 3 or more return false. With the last show today and a count of 2, one more popup is
        // allowed; handleScoreResult then raises the count to 3 and further ones are refused.
        String currentGameId = GameState.currentGameId;
        if (TextUtils.isEmpty(currentGameId) || TextUtils.isEmpty(gameId)) {
            return false;
        }
        if (!currentGameId.equals(gameId)) {
            AppLog.error("GameScoreResult", "current gameId is " + currentGameId + "...");
            return false;
        }
        long lastShowTime = GlobalPref.getInstance(1).getLong(gameId + "_time");
        int showCount = GlobalPref.getInstance(1).getCountFor(gameId);
        if (!SameDayChecker.isSameDay(requestTime, lastShowTime) || showCount >= 3) {
            if (SameDayChecker.isSameDay(requestTime, lastShowTime)) {
                AppLog.error("GameScoreResult", "don't allowed show max coin limit window.");
                return false;
            }
            // Resetting to 0 here means the increment in handleScoreResult leaves the count at 1
            // after the first popup of a new day.
            GlobalPref.getInstance(1).setCountFor(gameId, 0);
            return true;
        }
        return true;
    }

    /**
     * True only when both ids are non-empty and equal.
     */
    private boolean isShowScoreError(String gameId) {
        String currentGameId = GameState.currentGameId;
        return !TextUtils.isEmpty(currentGameId) && !TextUtils.isEmpty(gameId) && currentGameId.equals(gameId);
    }

    /**
     * TextUtils.isEmpty also catches null, so a null id is reported as an empty string.
     */
    static void reportEarnEvent(byte type, String gameId, byte action) {
        if (TextUtils.isEmpty(gameId)) {
            gameId = "";
        }
        GameResultStat.report(type, gameId, action);
    }

    /**
     * 弹出获取耳机数量结果.
     *
     * @param activityRef 当前activity 句柄
     * @param score 当前游戏分数
     * @param addCoin 新增耳机
     * @param totalCoin 总耳机数量
     */
    public final void showDoubleCoinPopup(WeakReference<Activity> activityRef, int score, String addCoin,
                                          String totalCoin) {
        // A missing or finishing activity makes the call a silent no-op, and no DismissTask is
        // stored.
        if (null != activityRef && null != activityRef.get() && !activityRef.get().isFinishing()) {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // Inflated without a parent; the PopupWindow below supplies the full-screen size.
            final View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.view_game_result_coin, null,
                    false);

            final GameScoreContainer container = (GameScoreContainer) view.findViewById(R.id.game_score_container);
            // Unlike showScoreResult, this variant shows the double-coin description and hides the
            // double button, the sub text and the limit text.
            container.errorRoot.setVisibility(View.GONE);
            container.scoreRoot.setVisibility(View.VISIBLE);
            container.describeText.setVisibility(View.VISIBLE);
            container.subContentText.setVisibility(View.GONE);
            container.doubleButton.setVisibility(View.GONE);
            container.coinButton.setVisibility(View.VISIBLE);
            container.maxLimitText.setVisibility(View.GONE);
            container.coinCountLayout.setVisibility(View.VISIBLE);
            container.showScore(score, GameScoreContainer.scoreUnit);

            String describeText = container.getResources().getString(R.string.game_score_double_coin);
            container.describeText.setText(describeText);

            // The added coins are comma-formatted and animated into the count text.
            TextAnimator.setNumber(container.addCoinCountText, NumberFormatter.formatWithCommas(addCoin + ""));
            container.coinButton.setText("立刻领取");

            // Posting defers reading positions and sizes until the view is attached. The
            // translation moves the fly-coin's center onto the count text's center. For example, a
            // fly view at x 100 with width 40 has its center at 120, and text at x 300 with width
            // 60 has its center at 330. Then disparityX = -(120 - 330) = 210, so the view shifts
            // right by 210 px. Widths are halved with integer division.
            container.addCoinCountText.post(new Runnable() {
                @Override
                public void run() {
                    //set fly coin position.
                    int[] location = new int[2];
                    container.addCoinCountText.getLocationOnScreen(location);

                    int addCoinCountWidth = container.addCoinCountText.getWidth();
                    int addCoinCountHeight = container.addCoinCountText.getHeight();

                    //init fly coin coordinate.
                    int[] flyCoinLocation = new int[2];
                    container.flyCoinView.getLocationOnScreen(flyCoinLocation);

                    int flyCoinWidth = container.flyCoinView.getWidth();
                    int flyCoinHeight = container.flyCoinView.getHeight();

                    //disparity
                    float disparityX = -((flyCoinLocation[0] + flyCoinWidth / 2) - (location[0] + addCoinCountWidth / 2));
                    float disparityY = -((flyCoinLocation[1] + flyCoinHeight / 2) - (location[1] + addCoinCountHeight / 2));

                    container.flyCoinView.setTranslationX(disparityX);
                    container.flyCoinView.setTranslationY(disparityY);

                    container.flyCoinView.playAnimation();
                }
            });
            container.flyCoinView.playAnimation();

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.game_score_popwindow_anim);
            popupWindow.setFocusable(true);
            //绑定事件处理
            container.setClickedListener(new GameScoreContainer.GameScoreClickListener() {
                @Override
                public void onClaim() {
                    if (null != dismissTask) {
                        dismissTask.run();
                    }
                    Context cycleContext = view.getContext();
                    if (cycleContext == null) {
                        return;
                    }
                    // The stored dismiss task has already run when the dialog opens.
                    // CoinResultDialog gets the previous total and the new total: addCoin "50" and
                    // totalCoin "1050" give (1000, 1050). A null string leaves its count at 0, and
                    // a non-numeric one makes Integer.parseInt throw NumberFormatException.
                    int startCount = 0;
                    int endCount = 0;
                    if (addCoin != null) {
                        startCount = Integer.parseInt(addCoin);
                    }

                    if (totalCoin != null) {
                        endCount = Integer.parseInt(totalCoin);
                    }
                    CoinResultDialog resultDialog = new CoinResultDialog(cycleContext, endCount -
                            startCount, endCount);
                    resultDialog.show();
                }

                @Override
                public void onClose() {
                    if (null != dismissTask) {
                        dismissTask.run();
                    }
                }
            });

            // Showing is posted to the decor view's queue. The show report (type 1, action 6) is
            // sent at that moment, with the current game id read then.
            final View decorView = activityRef.get().getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                    reportEarnEvent((byte) 1, GameState.currentGameId, (byte) 6);
                }
            });

            // The dismiss task records the current game id and report type 6.
            scheduleDismiss(activityRef, GameState.currentGameId, 6);
        }
    }


    /**
     * 普通结算弹框: the score and the coins the server granted for it. The double button shows
     * only when the result may be doubled with a video, and the score unit is taken from the
     * result.
     */
    public final void showScoreResult(WeakReference<Activity> activityRef, ScoreBean scoreBean,
                                      GameScoreResultBean result) {
        if (null == activityRef || null == activityRef.get() || activityRef.get().isFinishing()
                || null == scoreBean || null == result) {
            return;
        }
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The unit is updated before showScore below, so this popup and later ones use it; an
        // empty unit keeps the previous one.
        if (!TextUtils.isEmpty(result.unit)) {
            GameScoreContainer.scoreUnit = result.unit;
        }

        final View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.view_game_result_coin, null, false);

        final GameScoreContainer container = (GameScoreContainer) view.findViewById(R.id.game_score_container);
        // This must be set before the double button can be clicked, since GameScoreContainer reads
        // gameid from this bean.
        container.setScoreBean(scoreBean);
        container.errorRoot.setVisibility(View.GONE);
        container.scoreRoot.setVisibility(View.VISIBLE);
        container.describeText.setVisibility(View.GONE);
        container.subContentText.setVisibility(View.GONE);
        container.maxLimitText.setVisibility(View.GONE);
        // The double button shows only when result.canDouble() is true; the other two popups
        // always hide it.
        container.doubleButton.setVisibility(result.canDouble() ? View.VISIBLE : View.GONE);
        container.coinButton.setVisibility(View.VISIBLE);
        container.coinCountLayout.setVisibility(View.VISIBLE);
        container.showScore(scoreBean.score, GameScoreContainer.scoreUnit);
        // The coin count comes from result.coin. Unlike showDoubleCoinPopup, no fly-coin position
        // is set and no report is sent when the popup appears.
        TextAnimator.setNumber(container.addCoinCountText, NumberFormatter.formatWithCommas(result.coin + ""));
        container.coinButton.setText("立刻领取");

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.game_score_popwindow_anim);
        popupWindow.setFocusable(true);
        container.setClickedListener(new GameScoreContainer.GameScoreClickListener() {
            @Override
            public void onClaim() {
                if (null != dismissTask) {
                    dismissTask.run();
                }
            }

            @Override
            public void onClose() {
                if (null != dismissTask) {
                    dismissTask.run();
                }
            }
        });

        final View decorView = activityRef.get().getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
            }
        });
        // Uses the bean's game id rather than GameState.currentGameId.
        scheduleDismiss(activityRef, scoreBean.gameid, 6);
    }

    /**
     * Returns false only when the activity is missing or finishing, and true otherwise. The popup
     * itself appears later through the posted Runnable, but handleScoreResult counts it as soon as
     * this returns true.
     */
    private boolean showMaxCoinLimitPopup(WeakReference<Activity> activityRef, final int score, String gameId) {
        if (null == activityRef || null == activityRef.get() || activityRef.get().isFinishing()) {
            return false;
        }

        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        final View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.view_game_result_coin, null, false);

        final GameScoreContainer container = (GameScoreContainer) view.findViewById(R.id.game_score_container);
        container.errorRoot.setVisibility(View.GONE);
        container.scoreRoot.setVisibility(View.VISIBLE);
        container.describeText.setVisibility(View.GONE);
        container.subContentText.setVisibility(View.GONE);
        container.doubleButton.setVisibility(View.GONE);
        container.coinButton.setVisibility(View.VISIBLE);
        // The limit text takes the place of the hidden coin count layout, and the single button
        // reads "我知道了". Nothing is claimed here; both listeners only run the dismiss task.
        container.maxLimitText.setVisibility(View.VISIBLE);
        container.showScore(score, GameScoreContainer.scoreUnit);
        container.coinCountLayout.setVisibility(View.GONE);

        container.coinButton.setText("我知道了");

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.game_score_popwindow_anim);
        popupWindow.setFocusable(true);
        //绑定事件处理
        container.setClickedListener(new GameScoreContainer.GameScoreClickListener() {
            @Override
            public void onClaim() {
                if (null != dismissTask) {
                    dismissTask.run();
                }
            }

            @Override
            public void onClose() {
                if (null != dismissTask) {
                    dismissTask.run();
                }
            }
        });

        final View decorView = activityRef.get().getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
            }
        });
        // Report type 5 marks this popup in DismissTask's report, matching the action 5 that
        // handleScoreResult reports when the popup is accepted.
        scheduleDismiss(activityRef, gameId, 5);
        return true;
    }


    /**
     * The instance is created when ManagerHolder is first initialized, and the private constructor
     * keeps it the only one.
     */
    public static final class ManagerHolder {
        private static GameScoreResultManager instance = new GameScoreResultManager();

        public static GameScoreResultManager getInstance() {
            return instance;
        }
    }

}
