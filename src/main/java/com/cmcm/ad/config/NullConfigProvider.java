package com.cmcm.ad.config;

import com.cmcm.ad.engine.ad.url.UrlRewriter;

/** Null object design pattern, by implementing {@link UrlRewriter} */
public final class NullConfigProvider implements UrlRewriter {

  @Override
  public final String rewriteClick(String url) {
    // Returns null here, while rewrite returns an empty string.
    return null;
  }

  @Override
  public final String rewrite(String url) {
    return "";
  }

}
