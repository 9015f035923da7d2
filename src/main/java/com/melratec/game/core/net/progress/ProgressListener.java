package com.melratec.game.core.net.progress;

/**
 * Download progress of a response body, called on the main thread.
 */
public interface ProgressListener {
    /** The first bytes of the body were read. */
    void onStart();

    /** read of total bytes have been read; total is -1 when the length is unknown. */
    void onProgress(long read, long total);
}
