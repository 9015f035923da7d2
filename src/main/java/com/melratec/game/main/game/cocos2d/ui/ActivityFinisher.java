/*
 * Callback contract for code that needs to close its hosting activity.
 */
package com.melratec.game.main.game.cocos2d.ui;

public interface ActivityFinisher {
    void finishActivity();
}
