/*
 * Page router with a single instance, serving one activity. A stack of Screen objects decides
 * which registered Page is shown, and activity lifecycle, result and back events go to the page
 * for the top screen. The stack starts with an EmptyPage.Placeholder at the bottom, and the init
 * screen is expected directly above it. goTo and goBack post their work to the main-thread
 * handler, while resetToInitPage and popUntil change the stack at once on the caller's thread.
 * Transitions run as RxJava Singles, and the animating flag turns away new goTo and goBack work
 * until a page has been shown or hidden.
 */
package com.melratec.game.main.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alterel.security.util.ApiChecker;
import com.melratec.game.main.lock.SyncLock;
import com.melratec.game.main.page.EmptyPage;
import com.melratec.game.main.page.PagePresenter;
import com.drarivik.log.AppLog;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;

/**
 * 路由的基本的实现关系
 */
public class Router implements ActivityHooks {

    /**
     * onDestroy clears this, so the next getInstance builds a new Router with a fresh stack and
     * only defaultPage registered; pages must then be registered again.
     */
    private static volatile Router instance;

    /**
     * The size checks against 1 and 2 rely on the placeholder at index 0 and the init screen at
     * index 1.
     */
    public Stack<Screen> screenStack = new Stack<>();

    private WeakReference<Activity> activityRef;

    /**
     * Keyed by the class from Page.getPageClass, so one Page serves every Screen instance of that
     * class. A second registration for the same class replaces the first.
     */
    private Map<Class, Page> pageMap = new HashMap<Class, Page>(4);

    /**
     * Field initializers, including defaultPage and handler = null, run before this body. So
     * defaultPage already exists here, and the handler assigned below is the one that stays.
     */
    private Router(Handler handler) {
        registerPage(defaultPage);
        this.handler = handler;
        this.activityRef = new WeakReference<Activity>(null);

        // 默认的
        screenStack.push(new EmptyPage.Placeholder());
    }

    private Router() {
        // The main looper makes the posted goTo and goBack work run on the UI thread.
        this(new Handler(Looper.getMainLooper()));
    }

    public static Router getInstance() {
        // The volatile field with a second null check inside the lock keeps two threads from each
        // building a Router.
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    public final void registerPage(Page page) {
        this.pageMap.put(page.getPageClass(), page);
    }
    /**
     * Run by goBack when a back step leaves nothing further to go back to; skipped while null.
     */
    private Runnable exitAction;
    /**
     * Subscription of the running gotoAction sequence. It is disposed when a newer transition
     * starts or on onDestroy, which cancels any of its steps not yet run.
     */
    private Disposable transition;

    /**
     * Must be set before resetToInitPage or popUntil, which read its class.
     */
    public Screen initScreen;

    public final void resetToInitPage(Screen screen) {
        AppLog.info("Router", "resetToInitPage #" + screenStack.size());

        ApiChecker.logIfNull(this.initScreen, "must set InitScreenData");

        if (screen == null) {
            screen = this.initScreen;
        }

        Page topPage = currentPage();

        // A target of another class keeps the current stack and transitions on top of it. When
        // only the placeholder is present, initScreen is placed first: [Placeholder] plus a screen
        // of class X ends as [Placeholder, init, X].
        if (screen.getClass() != initScreen.getClass()) {
            if (screenStack.size() == 1) {
                AppLog.info("Router", "push init screen data");
                screenStack.push(initScreen);
            }

            gotoAction(topPage, pageFor(screen), screen).subscribe();
            return;
        }

        //点击页签时，已经是页签的顶部
        if (screenStack.size() == 2) {
            AppLog.info("Router", "already at top" + screen.toString());
            topPage.onResume();
            return;
        }

        // 退到 首页
        while (screenStack.size() > 1) {
            AppLog.info("Router", "pop out " + String.valueOf(screenStack.peek()));
            pageFor(screenStack.peek()).onRelease();
            screenStack.pop();
        }

        // do -> 首页的转场动画
        gotoAction(topPage, pageFor(screen), screen).subscribe();
    }

    /**
     * Clearing animating here lets the next goTo or goBack through once the new page is visible.
     */
    private void showPage(Page page, Screen data) {
        if (destroyed)
            return;
        page.attach(data);
        page.onStart();
        page.onResume();
        animating = false;
    }

    private void hidePage(Page page) {
        if (destroyed) return;
        animating = false;
        page.onLeave();
        page.onPause();
        page.onStop();
    }

    // 是否正在执行转场动画
    private boolean animating = false;

    private boolean destroyed = false;

    // goTo 跳转
    public final void goTo(final Screen screen) {
        AppLog.info("Router", "goTo " + screen.toString());

        // Checked only before posting, but onDestroy removes pending callbacks from the handler.
        if (destroyed)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.info("Router", "goToImpl " + screen.toString() + ", mAnimating: " + animating);

                // A navigation arriving during a transition is dropped, not queued.
                if (animating) {
                    return;
                }

                Screen topScreen = screenStack.isEmpty() ? null : screenStack.peek();

                // Only classes are compared, so a new screen of the top screen's class is ignored
                // even if it carries other data.
                if (topScreen != null && topScreen.getClass() == screen.getClass()) {
                    AppLog.info("Router", "already at top" + screen.toString());
                    return;
                }

                Page topPage = pageFor(topScreen);
                // Links the new screen to the one it covers.
                screen.setNext(topScreen);

                // 一般在这里 do -> 进入 渲染页面
                gotoAction(topPage, pageFor(screen), screen).subscribe();
            }
        });
    }

    /**
     * 退入 和 显示页面
     */
    private Single<Object> gotoAction(final Page from, final Page to, final Screen screen) {
        // Single.create defers all work until subscribe; callers in this class subscribe without
        // an observer.
        return Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(final SingleEmitter<Object> emitter) {
                AppLog.info("Router", "gotoAction from " + from.getClass().getSimpleName() + " to " + to.getClass().getSimpleName() + " data" + String.valueOf(screen));

                // 退入动画 获取
                Single<Object> animation1 = to.enterAnimation().map(new Function<Object, Object>() {
                    @Override public Object apply(Object o) {
                        return Page.Signal.INSTANCE;
                    }
                });

                // 动画 -》 显示页面

                Single<Object> animation2 = Single.fromCallable(new Callable<Object>() {
                    @Override public Object call() {
                        screenStack.push(screen);
                        showPage(to, screen);
                        to.onEnterComplete();
                        return SyncLock.LOCK;
                    }
                });

                // 退出动画
                Single<Object> animation3 = from.exitAnimation().map(new Function<Object, Object>() {
                    @Override public Object apply(Object signal) {
                        hidePage(from);
                        return Page.Signal.INSTANCE;
                    }
                });

                animating = true;
                // Cancels the earlier transition's steps that have not run yet.
                if (transition != null && !transition.isDisposed()) {
                    transition.dispose();
                }

                // do -> 首页的转场动画
                Flowable<Object> sequence = Single.concat(animation1, animation2, animation3);
                // concat runs three steps in order: the to page's enter animation, then push,
                // showPage and onEnterComplete, then the from page's exit animation followed by
                // hidePage. The consumer fires once per step, but the emitter passes on only the
                // first onSuccess, so the returned Single succeeds when the enter animation ends.
                transition = sequence
                        .subscribe(new Consumer<Object>() {
                            @Override public void accept(Object o) {
                                if (emitter != null) {
                                    emitter.onSuccess(SyncLock.LOCK);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 弹出页面直到目标页面位于栈顶
     */
    public final void popUntil(Screen target) {
        // Looked up before popping, for use when the target's class is found on the stack.
        Page topPage = pageFor(target);

        if (screenStack.empty())
            return;
        boolean foundRoot = false;
        // Pops and destroys screens until the target's class is on top or the placeholder or init
        // screen is reached. [Placeholder, init, A, B, C] with a target of class A destroys C and
        // B. A target of class D instead pops C, B and A, then calls goTo.
        while (target.getClass() != screenStack.peek().getClass()) {
            if (screenStack.peek().getClass() == EmptyPage.Placeholder.class
                    || screenStack.peek().getClass() == initScreen.getClass()) {
                foundRoot = true;
                break;
            }

            Page oldPage = pageFor(screenStack.peek());
            oldPage.onPause();
            oldPage.onStop();
            oldPage.onDestroy();
            screenStack.pop();
        }
        if (foundRoot) {
            goTo(target);
        } else {
            // The page is attached to the passed target, while the stack keeps its own entry of
            // that class.
            showPage(topPage, target);
        }
    }

    public final void goBack() {
        AppLog.info("Router", "goBack. #ofScreen=" + screenStack.size() + " animating=" + animating);

        if (animating) {
            return;
        }

        if (destroyed) {
            return;
        }

        handler.post(new Runnable() {
            @Override public void run() {
                // Re-checked inside the runnable because state can change before it runs.
                // canGoBack needs more than two entries, so this never pops the init screen.
                if (!canGoBack()) return;

                AppLog.info("Router", "goBackImpl. #ofScreen=" + screenStack.size() + " animating=" + animating);

                if (animating) {
                    return;
                }
                Screen screenFrom = screenStack.isEmpty() ? null : screenStack.peek();
                Page pageFrom = currentPage();
                if (!screenStack.isEmpty()) {
                    screenStack.pop();
                }
                Page pageTo = currentPage();
                // 一般进首页
                Screen screenTo = screenStack.isEmpty() ? null : screenStack.peek();

                if (screenTo != null) {
                    // The restored screen's next now points to the screen being left.
                    screenTo.setNext(screenFrom);
                }


                // 退出二级页面
                if (screenTo != null) {
                    // showPage below clears the flag again right away. pageFrom is hidden and
                    // released only when its backAnimation emits.
                    animating = true;
                    Single<Object> animation = pageFrom.backAnimation();
                    // 首页 渲染页面
                    showPage(pageTo, screenTo);
                    pageTo.onBackRestore();
                    // do -> 退出本页，页面
                    animation.subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            hidePage(pageFrom);
                            pageFrom.onRelease();
                        }
                    });
                } else {
                    // Without a screen to return to, the page is hidden and released at once, and
                    // exitAction runs if no further back step is possible.
                    hidePage(pageFrom);
                    pageFrom.onRelease();

                    if (!canGoBack()) {
                        AppLog.info("Router", "no screen to go back");
                        if (exitAction != null) {
                            exitAction.run();
                        }
                    }
                }
            }
        });
    }

    public final boolean canGoBack() {
        // [Placeholder, init, A] has size 3 and can go back to init; [Placeholder, init] cannot.
        return !animating && screenStack.size() > 2;
    }

    @Override public final void onStart() {
        if (destroyed)
            return;
        // Lifecycle events reach the top page only when it is attached; after onDestroy they are
        // ignored.
        if (!currentPage().isAttached()) {
            return;
        }
        currentPage().onStart();
    }

    @Override public final void onResume() {
        if (destroyed)
            return;
        // An unattached top page is popped, unless only the placeholder remains, and the router
        // then navigates to initScreen if it is set.
        if (!currentPage().isAttached()) {
            if (screenStack.size() > 1)
                screenStack.pop();
            if (initScreen != null)
                goTo(initScreen);
            return;
        }
        currentPage().onResume();
    }

    @Override public final void onPause() {
        if (destroyed)
            return;
        if (!currentPage().isAttached()) {
            return;
        }
        currentPage().onPause();
    }

    @Override public final void onStop() {
        if (destroyed)
            return;
        if (!currentPage().isAttached()) {
            return;
        }
        currentPage().onStop();
    }

    @Override public final void onDestroy() {
        AppLog.info("Router", "onDestroy");

        // Set first so showPage, hidePage, goTo, goBack and the lifecycle forwards become no-ops
        // during and after teardown.
        destroyed = true;

        if (transition != null && !transition.isDisposed()) {
            transition.dispose();
        }
        if (handler != null) {
            // A null token removes every posted runnable, including pending goTo and goBack work.
            handler.removeCallbacksAndMessages(null);
        }

        // Calls onDestroy for each entry from top to bottom, including defaultPage for the
        // placeholder. A page shared by several entries gets one call per entry.
        while (!screenStack.isEmpty()) {
            currentPage().onDestroy();
            screenStack.pop();
        }
        instance = null;
    }

    /**
     * Forwarded without the destroyed check; with an empty stack currentPage is defaultPage.
     */
    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        currentPage().onActivityResult(requestCode, resultCode, data);
    }

    @Override public final void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        currentPage().onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public final boolean onBackPressed() {
        AppLog.info("Router", "onBackPressed");

        if (destroyed)
            return false;
        // During a transition the press is consumed and ignored.
        if (animating) {
            AppLog.info("Router", "onBackPressed animating");
            return true;
        }
        // The page gets the first chance, then the router's own back step, and otherwise false
        // lets the activity handle it.
        if (currentPage().onBackPressed()) {
            AppLog.info("Router", "onBackPressed page overrided");
            return true;
        } else if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public final void onCreate() {
        currentPage().onCreate();
    }

    protected Handler handler = null;

    /**
     * Reports the placeholder class, so the constructor maps EmptyPage.Placeholder to it. It also
     * serves null or unregistered screens.
     */
    private final Page defaultPage = new PagePresenter(new EmptyPage()) {

        @Override
        public final Class getPageClass() {
            return EmptyPage.Placeholder.class;
        }

    };

    public final Page currentPage() {
        return pageFor(screenStack.isEmpty() ? null : screenStack.peek());
    }

    public final Screen currentScreen() {
        return screenStack.isEmpty() ? null : screenStack.peek();
    }

    public final Page pageFor(final Screen screen) {
        if (screen == null) {
            return defaultPage;
        }
        Object page = pageMap.get(screen.getClass());
        // An unregistered screen class gets defaultPage rather than null, so callers never need a
        // null check.
        return (page != null) ? (Page) page : defaultPage;
    }

    public final boolean hasHistory() {
        // True when anything sits above the placeholder, so [Placeholder, init] gives true here
        // while canGoBack gives false.
        return screenStack.size() > 1;
    }

}
