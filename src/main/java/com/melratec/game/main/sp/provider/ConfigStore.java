/*
 * Backs the shared settings in one process, with one instance per SharedPreferences file. setData
 * buffers values in pendingWrites and signals destroySubject. After a second with no further
 * writes, the debounced subscriber runs commitTask on a single background thread. Reads check
 * pendingWrites first, so values not yet saved are visible. A key missing from a named store is
 * moved over from the default store the first time it is read.
 */
package com.melratec.game.main.sp.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;

import com.melratec.game.main.lock.SyncLock;
import com.drarivik.log.AppLog;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class ConfigStore {
    /**
     * One store per file name; getInstance also holds the class lock while creating one, so two
     * threads cannot create a store for the same name.
     */
    private static ConcurrentHashMap<String, ConfigStore> instances = new ConcurrentHashMap<>(5);
    /** Quiet time after the last write before the pending batch is committed. */
    private static final long COMMIT_DELAY_MS = 1000L;

    private final SharedPreferences prefs;
    /**
     * True only for the default file, which is where keys are migrated from when a named store
     * lacks them.
     */
    private final boolean isDefaultPrefs;
    private final String prefName;

    /**
     * setData sends every write as an event here, and a completed subject switches setData to
     * direct writes.
     */
    private PublishSubject<Object> destroySubject = PublishSubject.create();

    public synchronized static ConfigStore getInstance(Context context, String prefName) {
        ConfigStore store = instances.get(prefName);
        if (store == null) {
            store = new ConfigStore(context, prefName);
            instances.put(prefName, store);
        }
        return store;
    }

    private ConfigStore(Context context, String prefName) {
        this.prefName = prefName;
        isDefaultPrefs = "com.melratec.game.cn_preferences".equals(this.prefName);
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Writes at 0 ms, 400 ms and 900 ms produce a single commit at about 1900 ms. The batch is
        // written on Schedulers.single(), so two commits never run at the same time.
        Scheduler scheduler = Schedulers.computation();
        // 每次 setData 都会向 destroySubject 发送事件，由此批量提交 pendingWrites: writes that
        // come less than COMMIT_DELAY_MS apart go out in one commit.
        destroySubject.debounce(COMMIT_DELAY_MS, unit, scheduler)
                .observeOn(Schedulers.single())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // commitTask checks again under the lock; this check only avoids an empty
                        // run.
                        if (pendingWrites.isEmpty()) {
                            AppLog.info("DubaConfig", "skip. empty");
                            return;
                        }
                        commitTask.run();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable o) throws Exception {
                        AppLog.info("DubaConfig", o.getMessage());
                    }
                });
    }

    /**
     * One key gives a SingleKeyCursor and any other count a MultiKeyCursor; both read prefs
     * directly and do not look at pendingWrites.
     */
    final synchronized AbstractCursor createCursor(String[] keys) {
        if (keys.length == 1) {
            return new SingleKeyCursor(keys[0], prefs);
        } else {
            return new MultiKeyCursor(keys, prefs);
        }
    }

    public synchronized void setData(String key, String value) {
        PublishSubject<Object> subject = destroySubject;
        // subject 已结束（onDestroy 之后）时直接写入
        if (subject.hasComplete()) {
            AppLog.info("DubaConfig", "setData after onDestroy key=" + key);
            // Written at once with apply, because a completed subject no longer emits to the
            // debounced subscriber.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
            return;
        }
        // Writing the same key again before the commit replaces the earlier value, so only the
        // last one is saved; a null value stays in the map as a queued removal.
        pendingWrites.put(key, value);

        // A write to a named store clears any copy of the key in the default store, which is found
        // only if it has already been created.
        if (!isDefaultPrefs) {
            ConfigStore store = instances.get("com.melratec.game.cn_preferences");
            if (store != null) {
                String localValue = store.getData(key);
                if (localValue != null) {
                    AppLog.info("DubaConfig", "migrate(set) key=" + key + " to " + prefName);
                    // Writing null queues a removal, since putString with null removes the key
                    // when commitTask runs.
                    store.setData(key, null);
                }
            }
        }
        // Each event restarts the debounce timer; the subscriber ignores the object sent.
        destroySubject.onNext(SyncLock.LOCK);
    }

    /**
     * Example: store "pref_game" lacks key "k" and the default store holds "v". The call returns
     * "v", queues "k"="v" for pref_game and queues the removal of "k" from the default store.
     */
    public synchronized String getData(String key) {
        String value = readLocal(key);
        if (value != null || isDefaultPrefs) {
            return value;
        }
        ConfigStore store = instances.get("com.melratec.game.cn_preferences");
        if (store != null) {
            String localValue = store.getData(key);
            if (localValue != null) {
                AppLog.info("DubaConfig", "migrate(get) key=" + key + " to " + prefName);
                setData(key, localValue);
                store.setData(key, null);
                return localValue;
            }
        }
        return value;
    }

    /**
     * Tries the value as String, then long, then int, so numbers saved with putLong or putInt read
     * back as decimal text. A ClassCastException moves on to the next type. A stored
     * Long.MIN_VALUE or Integer.MIN_VALUE reads as missing, because those are the sentinels.
     */
    private synchronized String readLocal(String key) {
        // containsKey is used rather than a null check, so a queued removal hides the value still
        // in the file.
        if (pendingWrites.containsKey(key)) {
            return pendingWrites.get(key);
        }
        String value = null;
        try {
            value = prefs.getString(key, null);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (value != null) {
            return value;
        }
        try {
            long y = prefs.getLong(key, Long.MIN_VALUE);
            if (y != Long.MIN_VALUE) {
                value = String.valueOf(y);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (value != null) {
            return value;
        }
        try {
            int x = prefs.getInt(key, Integer.MIN_VALUE);
            if (x != Integer.MIN_VALUE) {
                value = String.valueOf(x);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (value != null) {
            return value;
        }
        return value;
    }

    /**
     * Replaced rather than cleared when a commit starts, so a map being written is never changed
     * underneath it.
     */
    private HashMap<String, String> pendingWrites = new HashMap<>(20);
    private Runnable commitTask = new Runnable() {
        @Override
        public void run() {
            final HashMap<String, String> commitingMap;
            synchronized (ConfigStore.this) {
                if (pendingWrites.isEmpty()) {
                    AppLog.info("DubaConfig", "commit. empty");
                    return;
                }
                // The swap lets setData keep buffering while this batch is written outside the
                // lock.
                commitingMap = pendingWrites;
                pendingWrites = new HashMap<String, String>(20);
            }
            AppLog.info("DubaConfig", prefName + " commit #OfKey=" + commitingMap.size());
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, String> entry : commitingMap.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            try {
                // commit writes synchronously on the background thread; on failure the batch is
                // logged and not retried.
                editor.commit();
            } catch (Exception e) {
                AppLog.error("DubaConfig", e.getMessage());
            }
        }
    };

}
