package com.cmcm.ad.config;

import com.cmcm.ad.engine.ad.url.UrlRewriter;

/** A lazily created <strong>singleton</strong> holding the {@link UrlRewriter} in use */
public class AdConfigManager {
  /** Singleton instance */
  private static volatile AdConfigManager instance;
  /** {@link UrlRewriter} Object */
  public UrlRewriter provider = null;

  private AdConfigManager() {
  }

  /** method used to get the instance of this class */
  public static AdConfigManager getInstance() {
    // Double-checked locking: the volatile field makes other threads see a fully constructed
    // instance.
    if (instance == null) {
      synchronized (AdConfigManager.class) {
        if (instance == null) {
          instance = new AdConfigManager();
        }
      }
    }
    return instance;
  }

  /** method used to get a provider, falling back to {@link NullConfigProvider} when none is set */
  public final UrlRewriter getProvider() {
    // Never returns null, but a new NullConfigProvider is created on every call while provider is
    // unset.
    return provider == null ? new NullConfigProvider() : provider;
  }
}
