/*
 * Holds a mutable static package name string shared across the code.
 */
package com.alterel.security.util;

public final class GameConstants {
    public static String packageName = "com.melratec.game";
}
