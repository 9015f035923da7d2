/*
 * Bundles per-request options: an enabled switch, a retry count and two progress hooks. The only
 * constructor assigns every field, so the field defaults of false and 2 are always replaced.
 */
package com.melratec.game.tag;

import com.melratec.game.core.net.progress.ProgressCallback;
import com.melratec.game.core.net.progress.ProgressListener;

public final class RequestConfig {

    public boolean enabled = false;
    /**
     * retry 次数
     */
    public int retryCount = 2;
    /**
     * Progress listener
     */
    public ProgressCallback listener;
    public ProgressListener callback;



    public RequestConfig(boolean enabled, int retryCount, ProgressCallback listener, ProgressListener callback) {
        this.enabled = enabled;
        this.retryCount = retryCount;
        this.listener = listener;
        this.callback = callback;
    }



}
