/*
 * Exposes one static Object instance, created once when the class is initialized.
 */
package com.melratec.game.main.lock;

public final class SyncLock {
	public static final Object LOCK = new Object();
}
