/*
 * Rewrites URLs, with a separate method for click URLs.
 */
package com.cmcm.ad.engine.ad.url;

/**
 * URL转换
 */
public interface UrlRewriter {

    String rewriteClick(String url);

    String rewrite(String url);
}
