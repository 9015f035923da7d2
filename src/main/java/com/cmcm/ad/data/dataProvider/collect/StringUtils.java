/*
 * Tests for a prefix ignoring case, returning false instead of throwing when the source string is
 * null.
 */
package com.cmcm.ad.data.dataProvider.collect;

public final class StringUtils {
	private static boolean enabled = true;

	public static boolean startsWithIgnoreCase(String src, String prefix) {
		if (null == src) {
			return false;
		}
		String str = src.toLowerCase();
		return str.startsWith(prefix.toLowerCase());
	}
}
