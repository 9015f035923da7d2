/*
 * Singleton that removes notifications from the status bar and turns notification events into
 * statistics calls. cancelAsync queues cancelNow on a one-thread executor. cancelNow reads the
 * record's policy from NotificationStore, cancels the system notification, sends event 5 to
 * observers, cancels the auto-dismiss alarm and removes the record at once. dispatchToObservers is
 * also called by NotificationReceiver with events 1 to 3, which it maps to policy ids for
 * ForwardingStatsReporter.
 */
package ks.cm.antivirus.notification.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.sdk.GameSdk;

import com.drarivik.log.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.notification.internal.core.NotificationObserver;

public final class NotificationController {
    private LinkedHashMap<Integer, Object> pending;
    private List<NotificationObserver> observers;
    /**
     * Guards the observers list so that dispatching cannot run while the list is being changed.
     */
    private final Object observersLock;
    private final HashSet<Integer> ignoredIds;
    public final Context context;
    private final NotificationManager notificationManager;

    private final Handler mainHandler;
    private ThreadPoolExecutor executor;

    private NotificationController() {
        pending = new LinkedHashMap<Integer, Object>();
        observers = new ArrayList<NotificationObserver>();
        observersLock = new Object();
        // The ids are copied when the singleton is built, so later reassignment of
        // NotificationIdLists.ignoredIds has no effect here.
        ignoredIds = new HashSet<Integer>(Arrays.asList(NotificationIdLists.ignoredIds));
        context = GameSdk.getInstance().appContext;
        notificationManager = (NotificationManager) context
                .getSystemService("notification");
        mainHandler = new Handler(Looper.getMainLooper());
        // One worker thread and an unbounded queue run cancellations one at a time in submit
        // order. The thread is allowed to end after 100 ms idle and is created again on the next
        // submit.
        executor = new ThreadPoolExecutor(1, 1, 100, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public final synchronized void cancelAsync(final int id, final int reason) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                cancelNow(id, reason);
            }
        });
    }

    public final synchronized void cancelNow(int id, int reason) {
        // When there is no stored record, or its policy is 0, the policy stays 0 and the create
        // time stays -1.
        int policy = 0;
        long createTime = -1;
        NotificationStore.SentRecord record = NotificationStore.SingletonHolder.INSTANCE.records.get(id);
        if (record != null && record.policy != 0) {
            policy = record.policy;
            createTime = record.sentTime;
        }

        Bundle data = new Bundle();
        data.putInt("reason", reason);
        data.putInt("policy_id", policy);
        data.putInt("cancel_group_id", 0);
        data.putLong("create_time", createTime);
        AppLog.debug("CMSNoti", "cancel:" + id + ", reason:" + reason);
        // The cancel steps follow a fixed order: system cancel, observer event, alarm cancel, then
        // a synchronous store removal and save.
        notificationManager.cancel(id);
        SingletonHolder.INSTANCE.dispatchToObservers(5, id);
        NotificationReceiver.scheduleAutoDismiss(context, id);
        NotificationStore.SingletonHolder.INSTANCE.remove(id);
    }

    /**
     * Only observers whose id equals the given notification id react. Events 1, 2 and 3 look up
     * the policy id for the notification id as a string and report click, dismiss and
     * auto-dismiss. Events 4 and 5 report nothing.
     */
    protected final <T extends Object> void dispatchToObservers(
            int eventcode, int id) {
        synchronized (observersLock) {
            for (NotificationObserver observer : observers) {
                if (id == observer.id) {
                    switch (eventcode) {
                    case 5:
                        break;
                    case 4:
                        break;
                    case 1:
                        int policy = PolicyIdMapper.getInstance().getPolicyId(String.valueOf(id));

                        ForwardingStatsReporter.delegate.recordClicked(String.valueOf(policy));
                        break;
                    case 2:
                        policy = PolicyIdMapper.getInstance().getPolicyId(String.valueOf(id));

                        ForwardingStatsReporter.delegate.recordDismissed(String.valueOf(policy));
                        break;
                    case 3:
                        policy = PolicyIdMapper.getInstance().getPolicyId(String.valueOf(id));

                        ForwardingStatsReporter.delegate.recordAutoDismissed(String.valueOf(policy));
                        break;
                    }
                }
            }
        }
    }

    /**
     * A holder class gives lazy, thread-safe creation when INSTANCE is first used.
     */
    static final class SingletonHolder {
        public static final NotificationController INSTANCE = new NotificationController();
    }
}
