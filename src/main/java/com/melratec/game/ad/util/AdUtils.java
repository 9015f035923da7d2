/*
 * Reports whether ads can play, which here depends only on NetworkUtil finding network access for
 * the application context.
 */
package com.melratec.game.ad.util;

import com.alterel.security.util.NetworkUtil;
import com.melratec.game.main.app.MelraTecApplication;

/**
 * @ClassName AdUtils
 */
public final class AdUtils {

    /**
     * 获得广告是否可用
     */
    public static boolean isAdAvailable() {
        if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
            // 无网不能播放
            return false;
        }
        return true;
    }
}
