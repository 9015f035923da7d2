package com.melratec.game.ad.util;

import com.melratec.game.common.NetworkState;

/**
 * @ClassName AdUtils
 */
public final class AdUtils {

    /**
     * 获得广告是否可用
     */
    public static boolean isAdAvailable() {
        // Network state is the only condition checked here.
        if (!NetworkState.isOnline()) {
            // 无网不能播放
            return false;
        }
        return true;
    }
}
