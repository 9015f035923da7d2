/*
 * Resolves an ad position id to a session through a pluggable factory and asks that session for an
 * ad, as a process-wide singleton. The fields are public and set from outside. findSession reaches
 * sessionFactory only after initialized is true, and loadAd builds on findSession, turning any
 * failure into an onError call on the callback and a null return.
 */
package com.cmcm.ad.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.ad.data.error.ErrorResult;
import com.cmcm.ad.data.core.api.AdSession;
import com.cmcm.ad.data.core.api.AdSessionFactory;
import com.cmcm.ad.data.core.api.AdSessionListener;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;

public class AdDataManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AdDataManager instance;
    public AdSessionFactory sessionFactory = null;
    public Context context = null;
    public boolean initialized = false;
    public AdSessionListener sessionListener = null;

    private AdDataManager() {
    }

    public static AdDataManager getInstance() {
        if (instance == null) {
            synchronized (AdDataManager.class) {
                if (instance == null) {
                    instance = new AdDataManager();
                }
            }
        }
        return instance;
    }

    // Error codes: 4 = not initialized, 1 = empty position id, 2 = no session for the position
    public final SessionResult findSession(String posId) {
        SessionResult result = new SessionResult();
        if (!this.initialized) {
            result.error = new ErrorResult(4);
            return result;
        }
        if (TextUtils.isEmpty(posId)) {
            result.error = new ErrorResult(1);
            return result;
        }
        // Whether the id is known is left to the factory; a null session yields code 2 and a
        // result whose session is null.
        AdSession session = this.sessionFactory.createSession(posId);
        if (session == null) {
            result.error = new ErrorResult(2);
        }
        result.session = session;
        return result;
    }

    public final AdItem loadAd(String posId, AdLoadCallback callback, boolean flag, Bundle bundle) {
        // An empty id is reported here as code 5, so findSession's code 1 is never reached through
        // loadAd.
        if (TextUtils.isEmpty(posId)) {
            if (callback != null) {
                callback.onError(new ErrorResult(5));
            }
            return null;
        }
        SessionResult result = findSession(posId);
        if (result.session == null) {
            if (callback != null) {
                callback.onError(result.error);
            }
            return null;
        }
        return result.session.fetchAd(posId, callback, flag, bundle);
    }

    public final class SessionResult {
        public AdSession session = null;
        public ErrorResult error = null;

        private SessionResult() {
        }
    }
}
