/*
 * Crash filter type with no members beyond extending BaseCrashFilter.
 */
package com.melratec.game.crash.filter;

public final class ResourceCrashFilter extends BaseCrashFilter {
}
