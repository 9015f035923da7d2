/*
 * Keeps a map from notification id to sent record, holding the send time and policy, and saves it
 * as JSON through NotificationPrefs. Loading runs once, in the singleton constructor. It clears
 * the data when the stored version is not 1, parses the JSON with Gson, then keeps only records
 * that are still active in the status bar or not yet expired under their policy. remove deletes a
 * record and saves, either on the calling thread or on a one-thread executor, and then notifies
 * PolicyStateSync.
 */
package ks.cm.antivirus.notification.internal;

import android.app.NotificationManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import app.sdk.GameSdk;

import com.drarivik.log.AppLog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ks.cm.antivirus.notification.internal.api.PolicyConfig;
import ks.cm.antivirus.notification.internal.core.DefaultPolicyConfig;
import ks.cm.antivirus.notification.internal.core.PolicyConfigParser;
import ks.cm.antivirus.notification.internal.core.state.PolicyStateSync;

import org.json.JSONObject;

public final class NotificationStore {
    static final class SingletonHolder {
        static final NotificationStore INSTANCE = new NotificationStore();
    }

    public static final class SentRecord {
        /**
         * The serialized names set the JSON keys, so changing them breaks reading of data already
         * saved.
         */
        @SerializedName("id")
        int id;
        @SerializedName("sent")
        long sentTime;
        @SerializedName("policy")
        int policy;

        /**
         * A record built here has sent time 0 and policy 0. reconcile uses it for active
         * notifications that have no stored record.
         */
        private SentRecord(int id) {
            this.id = id;
            sentTime = 0L;
            policy = 0;
        }

        @Override
        public final String toString() {
            return "Id:" + id + ", sent:" + sentTime + ", policy:" + policy;
        }
    }

    final private class SaveTask implements Runnable {
        private final int id;

        public SaveTask(int id) {
            this.id = id;
        }

        @Override
        public final void run() {
            save();
            PolicyStateSync.onRecordsSaved();
            PolicyStateSync.onRecordsChanged();
        }
    }

    /**
     * Guards replacement of the map and removal from it. The public methods also synchronize on
     * the store itself.
     */
    private final Object lock;
    private final Executor executor;
    HashMap<Integer, SentRecord> records;

    private NotificationStore() {
        lock = new Object();
        executor = Executors.newSingleThreadExecutor();
        records = new HashMap<Integer, SentRecord>();
        load();
    }

    public synchronized void remove(int id, boolean asynchronously) {
        synchronized (lock) {
            records.remove(id);
        }

        // The asynchronous path runs the same save and both PolicyStateSync calls as the
        // synchronous branch, but later, on the single executor thread.
        if (asynchronously) {
            Runnable task;

            task = new SaveTask(id);
            executor.execute(task);
        } else {
            save();
            PolicyStateSync.onRecordsSaved();
            PolicyStateSync.onRecordsChanged();
        }
    }

    public synchronized void remove(int id) {
        remove(id, false);
    }

    private synchronized void load() {
        Type type = new TypeToken<HashMap<Integer, SentRecord>>() {
        }.getType();
        Gson gson = new Gson();
        NotificationPrefs notificationPrefs = NotificationPrefs.getInstance();

        String jsonForm;

        // Any stored version other than 1 clears the saved string and updates the version, so the
        // map starts empty.
        if (1 != notificationPrefs.prefs
                .getVersion("sent_noti_ver")) {
            notificationPrefs.saveSentNotifications("");
            notificationPrefs.prefs.updateVersion("sent_noti_ver");
            jsonForm = "";
        } else {
            jsonForm = notificationPrefs.prefs.getString("sent_noti", "");
        }

        HashMap<Integer, SentRecord> records = null;
        try {
            // Gson returns null for an empty string, and then the empty map from the constructor
            // is kept.
            records = (HashMap<Integer, SentRecord>) gson.fromJson(jsonForm, type);
            AppLog.debug("CMSNoti", ">>load notification:" + records);
            if (records != null) {
                reconcile(records);
                synchronized (lock) {
                    this.records = records;
                }
            }
            AppLog.debug("CMSNoti", "<<load notification:" + records);
        } catch (Exception e) {
            // If parsing fails, the current map, which is still empty, is saved over the stored
            // string.
            save();
        }
    }

    /**
     * The vacuums map starts as a copy of every record, and survivors are taken out of it. A
     * record survives if its notification is active, which is checked only on Android M and later,
     * or if isStillValid accepts it. Active ids with no record get a new record, added after the
     * copy was made, so they always stay. Whatever is left in vacuums is removed.
     */
    private static void reconcile(HashMap<Integer, SentRecord> records) {
        HashMap<Integer, SentRecord> vacuums = new HashMap<Integer, SentRecord>(records);
        NotificationManager sdkNoitfyMgr = (NotificationManager) GameSdk
                .getInstance().appContext.getSystemService("notification");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] sbnNotifies = sdkNoitfyMgr.getActiveNotifications();
            for (StatusBarNotification sbn : sbnNotifies) {
                int id = sbn.getId();
                if (records.containsKey(id)) {
                    vacuums.remove(id);
                } else {
                    records.put(id, new SentRecord(id));
                }
            }
        }

        for (SentRecord record : records.values()) {
            if (isStillValid(record)) {
                vacuums.remove(record.id);
            }
        }

        for (Integer vacuum : vacuums.keySet()) {
            records.remove(vacuum);
        }
    }

    final synchronized void save() {
        Gson gson = new Gson();
        AppLog.debug("CMSNoti", "updateToStorage:" + records);
        String recordString = gson.toJson(records);
        NotificationPrefs notificationPrefs = NotificationPrefs.getInstance();
        notificationPrefs.saveSentNotifications(recordString);
    }

    /**
     * The policy config comes from the cloud JSON and falls back to DefaultPolicyConfig. An
     * IllegalArgumentException leaves no config, and then the record counts as invalid.
     */
    private static boolean isStillValid(SentRecord record) {
        int policy = record.policy;

        PolicyConfig cfg = null;
        try {
            JSONObject config = PolicyConfigLoader.loadPolicyConfig(policy);
            cfg = config == null ? null : PolicyConfigParser.parse(policy, config);
            if (cfg == null) {
                cfg = new DefaultPolicyConfig(policy);
            }

        } catch (IllegalArgumentException ex) {
        }

        if (cfg != null) {
            long expiration = cfg.getExpireDuration();
            long durationMs = System.currentTimeMillis() - record.sentTime;

            // An expiration of zero or less never expires. With an expiration of 3600000 ms, a
            // record sent 7200000 ms ago is invalid. A record with sent time 0 and a positive
            // expiration is always invalid.
            return expiration <= 0 || durationMs <= expiration;
        } else {
            return false;
        }
    }
}
