package com.cmcm.download.framework;

import android.content.Context;
import android.os.Handler;

import com.cmcm.download.state.DownloadState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the latest snapshot of download rows, the running APK downloads and the observers told
 * about changes.
 */
public final class DownloadMonitor {
    private List<DownloadObserver> observers = new ArrayList<DownloadObserver>();
    List<DownloadState> items;
    CallbackRegistry tracker = new CallbackRegistry();
    public DownloadQueue callback = null;
    public Context context = null;
    public Handler handler;
    // Running APK downloads, keyed by apk id.
    HashMap<String, DownloadState> itemsByApkid = new HashMap<String, DownloadState>();

    public final synchronized void addObserver(DownloadObserver observer) {
        if (observer == null) {
            return;
        }
        // Duplicate registrations are ignored, so each observer is called once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public final synchronized void removeObserver(DownloadObserver observer) {
        if (observer == null) {
            return;
        }
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    /**
     * Observers are called while this lock is held, over a copy of the list, so onItemChanged may
     * remove its own observer (the ad preloader does once its file is cached).
     */
    public final synchronized void notifyObservers(DownloadState item) {
        for (DownloadObserver ob : new ArrayList<DownloadObserver>(observers)) {
            if (ob != null) {
                ob.onItemChanged(item);
            }
        }
    }


}
