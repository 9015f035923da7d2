/*
 * Watches the download table and passes changes on to listeners. TableWatchTask.run takes a first
 * snapshot of all rows and registers a ContentObserver on CONTENT_URI and its descendants; each
 * change re-reads the table, keeps the rows not equal to any in the previous snapshot and posts
 * them to handler. There, APK rows update itemsByApkid and the DownloadQueue callback, then each
 * changed row goes to the registered DownloadObservers and to the CallbackRegistry. context and
 * handler must be set before the task runs, and it must run on a thread with a Looper, since it
 * creates a Handler there.
 */
package com.cmcm.download.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.DLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DownloadMonitor {
    private List<DownloadObserver> observers = new ArrayList<DownloadObserver>();
    /**
     * Last table snapshot, replaced on every change; null while the table is empty or the query
     * fails.
     */
    List<DownloadState> items;
    CallbackRegistry tracker = new CallbackRegistry();
    public DownloadQueue callback = null;
    public Context context = null;
    public Handler handler;
    // Running APK downloads, keyed by apk id.
    HashMap<String, DownloadState> itemsByApkid = new HashMap<String, DownloadState>();

    /**
     * Ignores null and observers already registered, so each observer is called once per changed
     * item.
     */
    public final synchronized void addObserver(DownloadObserver observer) {
        if (observer == null) {
            return;
        }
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

    public static final class TableWatchTask implements Runnable {
        final DownloadMonitor monitor;

        public TableWatchTask(DownloadMonitor monitor) {
            this.monitor = monitor;
        }

        public final void run() {
            monitor.items = DownloadDbProxy.queryAllItems(monitor.context);
            // new Handler() binds to the Looper of the thread running run, so onChange and its
            // table query run on that thread, and the constructor throws if that thread has no
            // Looper.
            final ContentObserver observer = new ContentObserver(new Handler()) {
                public final void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    final List<DownloadState> newItems = DownloadDbProxy.queryAllItems(monitor.context);
                    if (newItems == null) {
                        return;
                    }
                    // removeAll uses DownloadState.equals, so an item counts as changed only when
                    // it equals no item of the previous snapshot; with no previous snapshot every
                    // row counts.
                    final ArrayList<DownloadState> changed = new ArrayList<DownloadState>(newItems);
                    if (monitor.items != null) {
                        changed.removeAll(monitor.items);
                    }
                    monitor.items = newItems;
                    monitor.handler.post(new Runnable() {
                        public final void run() {
                            for (DownloadState downloadState : changed) {
                                if (downloadState == null) {
                                } else {
                                    if ("application/vnd.android.package-archive".equalsIgnoreCase(downloadState.tag)) {
                                        int status = downloadState.state;
                                        String apkId = downloadState.fileKey;
                                        // Only state 2 keeps an APK in itemsByApkid; any other
                                        // state removes it. For example, a row going from 2 to 3
                                        // is removed and, if it was the last one, the callback is
                                        // cleared.
                                        if (status == 2) {
                                            monitor.itemsByApkid.put(apkId, downloadState);
                                        } else if (monitor.itemsByApkid.containsKey(apkId)) {
                                            monitor.itemsByApkid.remove(apkId);
                                        }
                                        DLogger.logError("sxy", "名字：" + downloadState.title + " ----   " + downloadState.state + "----" + monitor.itemsByApkid.size());
                                        final HashMap<String, DownloadState> byApps = monitor.itemsByApkid;
                                        // The callback gets the single item for one running APK,
                                        // the whole map for several, and clear when none is left.
                                        if (monitor.callback != null && apkId != null) {
                                            if (byApps.size() == 1) {
                                                monitor.callback.add(byApps.values().iterator().next());
                                            } else if (byApps.size() > 1) {
                                                monitor.callback.addAll(byApps);
                                            } else {
                                                monitor.callback.clear();
                                            }
                                        }
                                    }
                                    monitor.notifyObservers(downloadState);
                                    // Observers are notified before the tracker drops its
                                    // listeners for the item.
                                    if (monitor.tracker != null) {
                                        monitor.tracker.removeListeners(downloadState);
                                    }
                                }
                            }
                        }
                    });
                }
            };
            ContentResolver resolver = monitor.context.getContentResolver();
            if (resolver != null) {
                try {
                    resolver.registerContentObserver(DownloadContract.CONTENT_URI, true, observer);
                } catch (Exception e) {
                    Log.e("Download", e.toString());
                }
            }
        }
    }
}
