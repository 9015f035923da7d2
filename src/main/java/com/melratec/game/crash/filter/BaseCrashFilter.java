/*
 * Empty abstract base type that the crash filter classes extend.
 */
package com.melratec.game.crash.filter;

public abstract class BaseCrashFilter {
}
