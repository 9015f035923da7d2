/*
 * Declares one callback, refresh(), for objects that can be told to update.
 */
package com.melratec.game.main.game.cocos2d.ui;

public interface Refreshable { void refresh(); }
