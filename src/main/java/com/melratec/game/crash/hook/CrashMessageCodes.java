package com.melratec.game.crash.hook;

/**
 * Message codes of the main thread's handler (ActivityThread.H) that the crash filters check.
 */
public final class CrashMessageCodes {
    public static final int LAUNCH_ACTIVITY = 100;
}
