package com.melratec.game.core.net.progress;

/**
 * Upload progress of a request body, called on the main thread.
 */
public interface ProgressCallback {
    /** The first bytes of the body were written. */
    void onStart();

    /** written of total bytes have been written. */
    void onProgress(long written, long total);

    /** Writing the body failed with this message. */
    void onError(String message);
}
