package com.cmcm.cn.loginsdk.callback;

/**
 * Receives the access token once obtaining it has finished.
 */
public interface AccessTokenObtentionCallback {
    /**
     * Called when the access token obtention completes.
     */
    void onObtention(String token);
}
