/*
 * Delivers intents to in-process receivers registered by action, on the main thread. sendIntent
 * looks up the records for the intent's action, keeps those whose filter matches, queues them with
 * the intent and posts one handler message. executePendingBroadcasts later drains that queue and
 * calls each receiver's onReceive. receiverFilters doubles as the lock guarding the maps and the
 * queue. localReceiver passes intents it receives into sendIntent, so those broadcasts are
 * forwarded to local receivers.
 */
package com.cmcm.ad.downloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class LocalBroadcastManager {

    /**
     * One registration: a receiver with one filter. broadcasting is true only during a single
     * sendIntent pass, marking a record already selected.
     */
    private static final class ReceiverRecord {
        IntentFilter filter;
        BroadcastReceiver receiver;
        boolean broadcasting;


        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(receiver);
            builder.append(" filter=");
            builder.append(filter);
            builder.append("}");
            return builder.toString();
        }
    }


    /**
     * An intent paired with the receivers it matched at send time; the list is built fresh in
     * sendIntent, so later map changes do not alter it.
     */
    private final static class BroadcastRecord {

        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        BroadcastRecord(Intent inIntent, ArrayList<ReceiverRecord> inReceivers) {
            intent = inIntent;
            receivers = inReceivers;
        }

    }

    final Context context;
    /**
     * Maps an action string to the records registered for it; sendIntent consults only the list
     * for the intent's exact action.
     */
    private final HashMap<String, ArrayList<ReceiverRecord>> actionReceivers =
            new HashMap<String, ArrayList<ReceiverRecord>>();

    /**
     * Also serves as the monitor for all shared state here, including pendingBroadcasts.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters =
            new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();

    /**
     * Filled by sendIntent under the lock and emptied in batches by executePendingBroadcasts.
     */
    private final ArrayList<BroadcastRecord> pendingBroadcasts = new ArrayList<BroadcastRecord>();

    private final Handler handler;

    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;

    private static LocalBroadcastManager instance;

    private static final Object lock = new Object();


    /**
     * Keeps the application context, so the single instance does not hold on to a shorter-lived
     * context passed by a caller.
     */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    private LocalBroadcastManager(Context context) {
        this.context = context;
        // Bound to the main looper, so queued broadcasts are delivered on the main thread
        // whichever thread sent them.
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EXEC_PENDING_BROADCASTS:
                        executePendingBroadcasts();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * 收到广播后转发给本地匹配的接收者
     */
    private CMBaseReceiver localReceiver = new CMBaseReceiver() {

        // Forwarding in onReceiveBefore queues the broadcast during onReceive itself. Receivers still
        // get it later, through the handler.
        @Override
        public void onReceiveBefore(Context context, Intent intent) {
            super.onReceiveBefore(context, intent);

            sendIntent(intent);
        }
    };

    private IntentFilter allPriorityFilter = new IntentFilter();

    /**
     * package 协议过滤器
     */
    private IntentFilter packageFilter = new IntentFilter();

    /**
     * file 协议过滤器
     */
    private IntentFilter fileFilter = new IntentFilter();

    private boolean pendingFlag = false;
    {
        // All three filters take the highest priority; the package and file filters also require
        // an intent whose data uses that scheme.
        allPriorityFilter.setPriority(Integer.MAX_VALUE);
        packageFilter.setPriority(Integer.MAX_VALUE);
        packageFilter.addDataScheme("package");
        fileFilter.setPriority(Integer.MAX_VALUE);
        fileFilter.addDataScheme("file");
    }



    public boolean sendIntent(Intent intent) {
        synchronized (receiverFilters) {

            final String scheme = intent.getScheme();
            final String action = intent.getAction();
            final Uri data = intent.getData();
            // Resolves the MIME type through the content resolver when the intent has a content
            // URI but no explicit type, so type-based filters can match.
            final String type = intent.resolveTypeIfNeeded(
                    context.getContentResolver());
            final Set<String> categories = intent.getCategories();


            StringBuilder sb = new StringBuilder();
            sb.append("Resolving type ").append(type).append(" scheme ").append(scheme)
                    .append(" of intent ").append(intent);

            ArrayList<ReceiverRecord> entries = actionReceivers.get(intent.getAction());

            new StringBuilder("Action list: ").append(entries);

            if (entries != null) {
                ArrayList<ReceiverRecord> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverRecord receiver = entries.get(i);
                    new StringBuilder("Matching against filter ").append(receiver.filter);
                    // Skips a record already picked in this pass, so a record listed twice is
                    // queued only once.
                    if (receiver.broadcasting) {
                        continue;
                    }

                    int match = receiver.filter.match(action, type, scheme, data, categories,
                            "LocalBroadcastManager");
                    // IntentFilter.match returns a negative code on mismatch; any non-negative
                    // value counts as a match.
                    if (match >= 0) {
                        new StringBuilder("  Filter matched!  match=0x").append(Integer.toHexString(match));
                        if (receivers == null) {
                            receivers = new ArrayList<ReceiverRecord>();
                        }
                        receivers.add(receiver);
                        receiver.broadcasting = true;
                    }
                }

                if (receivers != null) {
                    // Flags are cleared before returning, so the next sendIntent starts with every
                    // record selectable.
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).broadcasting = false;
                    }
                    pendingBroadcasts.add(new BroadcastRecord(intent, receivers));
                    // Only one message is kept pending; a single run of executePendingBroadcasts
                    // drains every queued record.
                    if (!handler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                        handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 执行广播
     */
    private void executePendingBroadcasts() {
        // Repeats until the queue is empty, so intents sent by a receiver during delivery are
        // handled in this same call.
        while (true) {
            BroadcastRecord[] brs = null;
            synchronized (receiverFilters) {
                final int N = pendingBroadcasts.size();
                if (N <= 0) {
                    return;
                }

                // Copies and clears the queue under the lock, then calls receivers outside it, so
                // receiver code does not run while this method holds the lock.
                brs = new BroadcastRecord[N];
                pendingBroadcasts.toArray(brs);
                pendingBroadcasts.clear();
            }
            for (int i = 0; i < brs.length; i++) {
                BroadcastRecord br = brs[i];
                final int nbr = br.receivers.size();
                for (int j = 0; j < nbr; j++) {
                    ReceiverRecord rec = br.receivers.get(j);
                    rec.receiver.onReceive(context, br.intent);
                }
            }
        }
    }

}
