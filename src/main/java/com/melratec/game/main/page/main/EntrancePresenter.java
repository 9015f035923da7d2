/*
 * Controls how the entrance page appears. A static state byte is written by the
 * EntranceState(byte) constructor and reset to 0 on stop. showPage uses it to decide whether the
 * content appears at once or fades in, and onRelease copies it onto the page. refreshCoin copies
 * today's coin value from the panel's user info into the page text, and onDestroy disposes any
 * held subscription before the base teardown.
 */
package com.melratec.game.main.page.main;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.syrevan.com.zenvovik.logic.widget.ZenvoVikPanel;
import com.syrevan.com.zenvovik.model.UserInfoWrapper;
import com.melratec.game.main.navigation.PageArgs;
import com.melratec.game.main.page.BasePage;
import com.melratec.game.main.page.PageController;

public final class EntrancePresenter extends PageController {
    /**
     * This field is static, so every presenter instance and every EntranceState object shares one
     * value. The latest byte-constructor call or onStop determines it.
     */
    static byte state;
    ZenvoVikPanel cashPresenter;
    private io.reactivex.disposables.Disposable disposable;
    private int pendingId = 0;
    public EntrancePage entrancePage;
    Activity activity;

    public EntrancePresenter(BasePage page, Activity activity) {
        super(page);

        this.entrancePage = (EntrancePage) page;
        this.activity = activity;
    }

    /**
     * Does nothing while userInfo is null. cashPresenter is not assigned in this class and must be
     * set before this runs, or the field read throws.
     */
    public void refreshCoin() {
        UserInfoWrapper info = this.cashPresenter.userInfo;
        if (info == null) return;
        String value = info.coinInfo.todayCoin;
        entrancePage.todayCoinText.setText(value);
    }

    @Override // com.melratec.game.main.page.PageController
    public void onRelease() {
        super.onRelease();

        // Passes the static state to the page as it stands at release time. It is 0 if onStop ran
        // after the last EntranceState(byte) was built.
        entrancePage.state = state;
    }

    @Override // com.melratec.game.main.page.PageController
    public void onResume() {
        super.onResume();

    }

    @Override // com.melratec.game.main.page.PageController
    public void onStop() {
        super.onStop();

        state = 0;
    }

    @Override // com.melratec.game.main.page.PageController
    public Class getStateClass() {
        return EntranceState.class;
    }


    @Override // com.melratec.game.main.page.PageController
    public void showPage() {
        // 状态为 4、5、8 时直接显示，其余情况淡入
        if (state == 4 || state == 8 || state == 5) {

            super.showPage();
            return;
        }

        // For every other state, including 0 after onStop, the content starts fully transparent.
        // Its alpha then follows the animator from 0 to 1 over 300 ms. This path only changes
        // alpha and does not call super.showPage.
        this.entrancePage.getContentView().setAlpha(0.0f);
        ValueAnimator animator2 = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                entrancePage.getContentView().setAlpha(value);
            }
        });
        animator2.setDuration(300L);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.start();
    }

    @Override // com.melratec.game.main.page.PageController
    public void onDestroy() {
        // Skips a null or already disposed subscription, so dispose runs at most once from here.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * The no-argument constructor leaves the static state unchanged. The byte constructor
     * overwrites it for all instances as a side effect of building the arguments.
     */
    public static class EntranceState extends PageArgs {

        public EntranceState() {
        }

        public EntranceState(byte state) {
            EntrancePresenter.state = state;
        }
    }
}
