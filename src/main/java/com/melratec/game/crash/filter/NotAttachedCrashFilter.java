/*
 * Filter type with no members; NotAttachedReporter holds an instance.
 */
package com.melratec.game.crash.filter;

public final class NotAttachedCrashFilter extends BaseCrashFilter {
}
