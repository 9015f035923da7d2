/*
 * Adapts an AbstractPage to the router's Page interface by forwarding lifecycle and result
 * callbacks to it and supplying slide transitions. The entered flag is set by attach and onResume
 * and cleared by onPause, onStop and onDestroy. Together with being the router's current page,
 * that flag decides whether back is allowed. Transitions are RxJava Singles that emit
 * SyncLock.LOCK when done, or at once if the page has no view, so the router can wait on them.
 * Each slide runs 300 ms on the view's X translation with an accelerate-decelerate curve.
 */
package com.melratec.game.main.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.main.lock.SyncLock;
import com.melratec.game.main.router.Page;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.drarivik.log.AppLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.concurrent.Callable;

public class PagePresenter implements Page {
    final AbstractPage page;
    /**
     * True from attach or onResume until the next pause, stop or destroy; isBackAllowed reads it.
     */
    public boolean entered;
    /**
     * Screen passed to the latest attach.
     */
    protected Screen data;

    public PagePresenter(AbstractPage page) {
        this.page = page;
    }

    @Override
    public boolean onBackPressed() {
        return page.isBackIntercepted();
    }

    @Override
    public void reportEvent(boolean start, String name, String value) {

    }

    @Override
    public final void onCreate() {

    }

    @Override
    public void onPause() {
        page.onPause();
        entered = false;
    }

    @Override
    public final boolean isAttached() {
        return page.isAttached();
    }

    @Override
    public void onStart() {
        page.onStart();
    }

    @Override
    public void onResume() {
        entered = true;
        page.onResume();
    }

    @Override
    public void onStop() {
        page.onStop();
        entered = false;
    }

    @Override
    public void onDestroy() {
        page.onDestroy();
        entered = false;
    }

    @Override
    public final Single<Object> enterAnimation() {
        // Runs on subscription, not at this call: the page view is inflated hidden if needed and
        // LOCK is emitted. No movement happens here; the slide-in is in onEnterComplete.
        return Single.fromCallable(new Callable<Object>() {
            @Override
            public final Object call() {
                AppLog.info("Router.Presenter", PagePresenter.this.getClass().getSimpleName() + ".preEnter");
                if (!page.isAttached()) {
                    page.onCreate();
                }
                return SyncLock.LOCK;
            }
        });
    }

    @Override
    public void attach(Screen screen) {
        AppLog.info("Router.Presenter", getClass().getSimpleName() + ".onEnter");
        entered = true;
        this.data = screen;
        // Ensures the view is inflated before page.attach adjusts its top margin and background.
        if (!page.isAttached()) {
            page.onCreate();
        }
        page.attach(screen);
    }

    @Override
    public void onLeave() {
        AppLog.info("Router.Presenter", getClass().getSimpleName() + ".onLeave");
        page.onLeave();
    }

    @Override
    public final void onRelease() {
        AppLog.info("Router.Presenter", getClass().getSimpleName() + ".onRelease");
        page.onRelease();
    }

    @Override
    public final Single<Object> exitAnimation() {
        return Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public final void subscribe(final SingleEmitter<Object> emitter) {
                // With no view to animate, the Single completes at once so a waiting router is not
                // blocked.
                if (page == null || !page.isAttached()) {
                    AppLog.info("Router.Presenter", "view is destroyed");
                    emitter.onSuccess(SyncLock.LOCK);
                    return;
                }
                Runnable onComplete = new Runnable() {
                    @Override
                    public final void run() {
                        emitter.onSuccess(SyncLock.LOCK);
                    }
                };

                // Reset first so the slide starts from the resting position.
                page.getView().setTranslationX(0);
                // The outgoing page moves half a screen left, for example from 0 to -540 for a
                // width of 1080, rather than leaving the screen fully.
                ValueAnimator animator = ValueAnimator.ofFloat(0, -ScreenUtil.getScreenWidth() / 2);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        page.getView().setTranslationX(value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Translation goes back to 0 once the page is covered by the next one;
                        // onBackRestore later replays the half-width offset itself.
                        page.getView().setTranslationX(0);
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });
                animator.setDuration(300);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
            }
        });
    }

    @Override
    public final boolean isBackAllowed() {
        Page current = Router.getInstance().currentPage();
        // Back is allowed only when this presenter is entered and is the router's current page; a
        // paused, stopped or non-top page returns false.
        return entered && current == this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("Router.Presenter", getClass().getSimpleName() + ".onActivityResult" +
                "(requestCode=" + requestCode + ", resultCode=" + resultCode);
        page.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] results) {
        page.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public void onEnterComplete() {
        // The incoming page starts one screen width to the right and slides to 0, for example from
        // 1080 to 0; nothing signals completion here.
        page.getView().setTranslationX(ScreenUtil.getScreenWidth());
        ValueAnimator animator = ValueAnimator.ofFloat(ScreenUtil.getScreenWidth(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                page.getView().setTranslationX(value);
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    @Override
    public final void onBackRestore() {
        // Mirrors exitAnimation: when the page becomes top again after a back, it returns from
        // half a screen left, for example from -540 to 0 for a width of 1080.
        float offset = -ScreenUtil.getScreenWidth() / 2;
        this.page.getView().setTranslationX(offset);

        ValueAnimator animator =
                ObjectAnimator.ofFloat(page.getView(), "translationX", new float[]{offset, 0});
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    @Override
    public final Single<Object> backAnimation() {
        return Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public final void subscribe(final SingleEmitter<Object> emitter) {
                if (page == null || !page.isAttached()) {
                    AppLog.info("Router.Presenter", "view is destroyed");
                    emitter.onSuccess(SyncLock.LOCK);
                    return;
                }
                Runnable onComplete = new Runnable() {
                    @Override
                    public final void run() {
                        emitter.onSuccess(SyncLock.LOCK);
                    }
                };
                // The leaving page slides fully off to the right, from 0 to the screen width.
                ValueAnimator animator = ValueAnimator.ofFloat(0, ScreenUtil.getScreenWidth());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        page.getView().setTranslationX(value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // Unlike exitAnimation, the translation is not reset here, so the view
                        // stays off screen after LOCK is emitted.
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });
                animator.setDuration(300);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
            }
        });
    }

    @Override
    public Class getPageClass() {
        return null;
    }
}
