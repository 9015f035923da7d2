package com.melratec.game.main.router;

import io.reactivex.Single;

/**
 * 路由控器的页面接口定义
 */
public interface Page extends Navigable, ActivityCallbacks {

    /**
     * Returns the screen class that identifies this page.
     */
    Class getPageClass();

    /**
     * Page can add transform animation to show up.
     */
    Single<Object> enterAnimation();

    /**
     * Router calls this on the outgoing page and hides that page as each item is mapped to
     * Signal.INSTANCE.
     */
    Single<Object> exitAnimation();


    boolean isBackAllowed();

    /**
     * Called after the page has been shown.
     */
    void onEnterComplete();

    /**
     * Called when back.
     */
    void onBackRestore();

    /**
     * Animation run when going back from this page.
     */
    Single<Object> backAnimation();

    /**
     * Value emitted by the transition steps.
     */
    enum Signal {
        INSTANCE
    }

    void reportEvent(boolean isShow, String event, String page);
}
