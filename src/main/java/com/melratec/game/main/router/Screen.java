/*
 * Data handed to a page; Router sets next to the screen navigated from.
 */
package com.melratec.game.main.router;

/**
 * 页面间传输的数据
 */
public interface Screen {
    void setNext(Screen screen);
    Screen getNext();
}
