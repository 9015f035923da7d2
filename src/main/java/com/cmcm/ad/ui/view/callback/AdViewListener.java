package com.cmcm.ad.ui.view.callback;

/**
 * Callback from an ad view: its material is ready, or failed with an error code (10000 no data,
 * 10001 no media file, 10002 bad URL, 10003 decode failed, 10004 no WebView, or a MediaPlayer what).
 */
public interface AdViewListener {
    /**
     * 普通的action
     */
    void onPrepared();

    /**
     * 带有参数的action
     * @param action
     */
    void onFailed(int action);
}
