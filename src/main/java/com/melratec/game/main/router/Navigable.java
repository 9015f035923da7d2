/*
 * Steps Router calls as a page is attached to a screen, left, and released.
 */
package com.melratec.game.main.router;

public interface Navigable {
    /**
     * 关联数据
     * 用于传递数据
     */
    void attach(Screen screen);
    boolean isAttached();

    void onLeave();

    /**
     * 在这个页面即将退出的时候
     * 回调
     */
    void onRelease();
}
