/*
 * Process-wide singleton that takes an ad session factory, builds a PreloadScheduler that calls
 * back into it, and for each listed id whose cached condition is ready opens a session and closes
 * it at once.
 */
package com.cmcm.ad.data.preload2;

import com.cmcm.ad.data.core.api.AdSession;
import com.cmcm.ad.data.core.api.AdSessionFactory;
import com.cmcm.ad.data.core.api.AdSessionListener;
import com.cmcm.ad.engine.ad.load.Condition;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ad 预加载的主接口
 *
 */
public class PreloadManager implements AdSessionListener {

    /**
     * 构造方法私有化
     */
    private PreloadManager() {
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before its
     * construction is visible to other threads.
     */
    private static volatile PreloadManager instance = null;

    /**
     * 单例模式
     */
    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    private PreloadScheduler scheduler = null;
    private ConcurrentHashMap<String, Condition> adCache;

    private AdSessionFactory registry = null;

    @Override
    public final void onSession(AdSessionFactory session) {
        registry = session;
        // Each new factory replaces the earlier scheduler; linking it back here lets its alarm
        // broadcasts reach onIds.
        scheduler = new PreloadScheduler();
        scheduler.loader = this;
    }

    @Override
    public final void onIds(List<String> ids) {
        for (String id : ids) {
            // With adCache null, no session is opened for any id.
            if (adCache != null && adCache.get(id).isReady()) {
                AdSession s = registry.createSession(id);
                if (s != null) {
                    s.close();
                }
            }
        }
    }
}
