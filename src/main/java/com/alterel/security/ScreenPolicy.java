/*
 * Two queries a screen answers: an on/off flag and an id array.
 */
package com.alterel.security;

public interface ScreenPolicy {
	boolean isEnabled();
	int[] getIds();
}
