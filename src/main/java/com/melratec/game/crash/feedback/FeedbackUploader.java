/*
 * Holds the Context that FeedbackThread reads to get the device id.
 */
package com.melratec.game.crash.feedback;

import android.content.Context;

/**
 * Crash 与 ANR日志上传
 *
 */
public final class FeedbackUploader {
    final Context context;

    public FeedbackUploader(Context context) {
        this.context = context;
    }
}
