/*
 * Encodes parameter strings for the ad SDK by passing them through ParamBuilder with fixed
 * settings; decode returns an empty string for any input.
 */
package com.melratec.game.adconfig;

import android.text.TextUtils;

import com.cmcm.ad.common.ParamBuilder;
import com.cmcm.ad.feed.core.url.UrlBuilder;

/**
 * <tt>扩展属性值的加密和解密的接口</tt>
 */

public final class AdStringEncoder implements UrlBuilder {
    /**
     * <tt>属性值的加密方法</tt>
     * @param paramsMap 待加密的属性值参数
     * @return 加密后的属性值参数
     */
    @Override
    public final String encode(String paramsMap) {
        // Null or empty input returns an empty string before any builder is made.
        if (TextUtils.isEmpty(paramsMap)) {
            return "";
        }
        String result = "";
        if (TextUtils.isEmpty("")) {
            // The settings are constants, so every non-empty input is encoded with the same key
            // type, mode, type and version.
            ParamBuilder builder = new ParamBuilder(paramsMap);
            builder.keyType = 5;
            builder.mode = 2;
            builder.type = 5;
            builder.version = 1;
            result = builder.build();
        }
        return result;
    }

    /**
     * <tt>属性值的解密方法，始终返回空字符串</tt>
     * @param content 待解密的属性值参数
     * @return 空字符串
     */
    @Override
    public final String decode(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return "";
    }
}
