/*
 * Turns a non-empty input into the JSON of an AdRequestConfig built from it. Empty or null input
 * gives "", and every click rewrite returns "".
 */
package com.melratec.game.adsdk;

import android.text.TextUtils;

import com.cmcm.ad.config2.AdRequestConfig;
import com.cmcm.ad.engine.ad.url.UrlRewriter;

public final class AdTextProcessor implements UrlRewriter {
    @Override
    public final String rewrite(String s) {
        if (TextUtils.isEmpty(s)) {
            s = "";
        }
        else {
            final String s2 = "";
            // s2 is always empty, so this branch always runs. For example, "abc" yields
            // AdRequestConfig("abc") with cache sizes 5 and 2, 5 requests and loader type 1,
            // serialized to JSON.
            if (TextUtils.isEmpty(s2)) {
                final AdRequestConfig adRequestConfig = new AdRequestConfig(s);
                adRequestConfig.adCacheMaxSize = 5;
                adRequestConfig.adCacheMinSize = 2;
                adRequestConfig.adRequestCnt = 5;
                adRequestConfig.ttAdLoaderType = 1;
                s = adRequestConfig.toJsonString();
            }
            else {
                s = s2;
            }
        }
        return s;
    }

    @Override
    public final String rewriteClick(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return "";
    }
}
