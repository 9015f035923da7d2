/*
 * Presenter for EntrancePage. It holds the cash/task widget that EntrancePage.onCreate builds,
 * copies that widget's balance into the page title and UserSession, and passes the static
 * cachedState byte into the page's state on start. cachedState is set by constructing PageState
 * with a byte; it picks the entry transition, and onLeave resets it to 0. onDestroy saves the
 * countdown's pause time and remaining time to PrefsManager before cancelling it.
 */
package com.melratec.game.main.page.main;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alterel.PrefsManager;

import com.syrevan.com.zenvovik.data.CashSummary;
import com.zenvovik.logic.widget.TaskCenterPage;
import com.melratec.game.core.sdk.tasks.GameSdkTasks;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.security.UserSession;

import java.util.Date;

public final class EntrancePageController extends PagePresenter {
    TaskCenterPage cashWidget;
    Activity activity;
    private io.reactivex.disposables.Disposable pendingTask;
    private int counter = 0;

    public EntrancePage page;

    public EntrancePageController(AbstractPage page, Activity activity) {
        super(page);
        this.page = (EntrancePage) page;
        this.activity = activity;
    }

    public final void updateBalance() {
        CashSummary ws = cashWidget.taskData;
        // Does nothing until the widget has task data.
        if (ws == null) return;
        // 绑定钱包
        UserSession.getInstance().wallet = ws;
        String str = ws.extra.secondary;
        // The text shown is the data's extra.secondary string.
        page.todayCoinView.setText(str);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Copies the byte last routed through PageState into the page, where onResume uses it to
        // pick a refresh reason.
        page.state = cachedState;
    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    @Override
    public final void onLeave() {
        super.onLeave();
        cachedState = 0;
    }

    @Override
    public final void onDestroy() {
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }

        if (this.cashWidget != null) {
            TaskCenterPage cashWidget = this.cashWidget;
            if (cashWidget.countDownTimer != null) {
                PrefsManager.getInstance();
                PrefsManager.setPauseTime(new Date().getTime());
                PrefsManager.getInstance();
                // Seconds are converted to milliseconds; for example, 90 remaining seconds are
                // stored as 90000.
                long remainMillis = cashWidget.remainingSeconds * 1000;
                PrefsManager.getInstance().putLong("key_remain_time", remainMillis);
                cashWidget.countDownTimer.cancel();
                cashWidget.countDownTimer = null;
            } else {
                PrefsManager.getInstance();
                // A pause time of -1 is stored when no countdown timer is running.
                PrefsManager.setPauseTime(-1L);
            }
            if (cashWidget.countdownRunnable != null) {
                GameSdkTasks.cancel(cashWidget.countdownRunnable);
            }
            if (cashWidget.loginDismissListener != null) {
                cashWidget.loginDismissListener = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 together with result code 10 reloads the user data.
        if (requestCode == 100 && resultCode == 10) {
            cashWidget.loadUserData();
        }
    }

    public static class PageState extends ScreenHolder {
        public PageState() {
        }

        /**
         * cachedState is static, so constructing a PageState with a byte sets the reason for
         * whichever EntrancePageController starts next.
         */
        public PageState(byte state) {
            cachedState = state;
        }
    }

    static byte cachedState;

    @Override
    public final Class getPageClass() {

        return PageState.class;
    }

    @Override
    public final void onEnterComplete() {
        // 特殊处理如下页面事件
        if (cachedState == 4 || cachedState == 8 || cachedState == 5) {
            super.onEnterComplete();
            return;
        }
        // 默认效果
        page.getView().setAlpha(0f);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                float currentValue = (Float) animator.getAnimatedValue();
                page.getView().setAlpha(currentValue);
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

    }

}
