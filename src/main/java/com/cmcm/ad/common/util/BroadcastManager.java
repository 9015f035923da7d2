/*
 * Routes system broadcasts to in-process receivers through one shared receiver, much like a local
 * broadcast manager. Registration records each receiver's filters and indexes a ReceiverRecord
 * under every action. Actions can also be added to three system-facing filters, after which the
 * shared receiver is re-registered with the system. When a broadcast arrives, matchAndEnqueue
 * checks it against the records for its action and queues the matches as a PendingBroadcast. A
 * main-looper handler then delivers them. The monitor of receiversByFilter guards both maps, the
 * three filters and the pending queue.
 */
package com.cmcm.ad.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Receives system broadcasts through one shared receiver and dispatches them
 * on the main thread to the receivers registered here.
 */
public final class BroadcastManager {
    /**
     * Created once from the application context of the first caller, so later callers share it
     * whatever context they pass.
     */
    private static BroadcastManager instance;
    private static final Object instanceLock = new Object();
    private final Context context;
    private final Handler handler;
    /**
     * Whether the shared receiver is currently registered, so re-registration knows to unregister
     * it first.
     */
    private boolean registered;
    /**
     * Holds actions that start with neither the PACKAGE_ nor the MEDIA_ prefix; packageFilter and
     * mediaFilter hold those two prefixes.
     */
    private IntentFilter systemFilter;
    private IntentFilter packageFilter;
    private IntentFilter mediaFilter;
    private CMBaseReceiver receiver;
    /**
     * Maps each receiver to every filter it registered, so unregistering can find all of its
     * actions.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiversByFilter;
    /**
     * Index used at match time: each action maps to one record per registration that names it.
     */
    private final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction;
    /**
     * Broadcasts matched but not yet delivered; the main-thread handler takes them all at once.
     */
    private final ArrayList<PendingBroadcast> pendingBroadcasts;

    private BroadcastManager(Context context) {
        // The single receiver the system calls; it hands every intent to matchAndEnqueue.
        this.receiver = new CMBaseReceiver() {
            @Override
            public final void onReceiveIntent(Context context, Intent intent) {
                super.onReceiveIntent(context, intent);
                matchAndEnqueue(intent);
            }
        };
        this.systemFilter = new IntentFilter();
        this.packageFilter = new IntentFilter();
        this.mediaFilter = new IntentFilter();
        this.registered = false;
        this.receiversByFilter = new HashMap<>();
        this.receiversByAction = new HashMap<>();
        this.pendingBroadcasts = new ArrayList<>();
        this.context = context;
        // Message 1 means the pending queue is non-empty; matchAndEnqueue sends it only when none
        // is already waiting.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Deliver queued broadcasts until the queue is empty.
                    while (true) {
                        PendingBroadcast[] broadcasts;
                        HashMap<BroadcastReceiver, ArrayList<IntentFilter>> lock = receiversByFilter;
                        // Takes a snapshot and clears the queue under the lock; delivery then runs
                        // outside it, so a receiver can register or broadcast without blocking on
                        // this lock.
                        synchronized (lock) {
                            int pendingCount = pendingBroadcasts.size();
                            if (pendingCount > 0) {
                                broadcasts = new PendingBroadcast[pendingCount];
                                pendingBroadcasts.toArray(broadcasts);
                                pendingBroadcasts.clear();
                            } else {
                                // Returning here means a message 1 never reaches
                                // super.handleMessage.
                                return;
                            }
                        }
                        for (int i = 0; i < broadcasts.length; i++) {
                            PendingBroadcast pending = broadcasts[i];
                            for (int j = 0; j < pending.receivers.size(); j++) {
                                (pending.receivers.get(j)).receiver.onReceive(context, pending.intent);
                            }
                        }
                    }
                }
                // Reached only for messages other than 1.
                super.handleMessage(msg);
            }
        };
        // All three filters use the highest priority, and the two data schemes restrict the
        // package and media filters to intents whose data URI uses that scheme.
        systemFilter.setPriority(Integer.MAX_VALUE);
        packageFilter.setPriority(Integer.MAX_VALUE);
        packageFilter.addDataScheme("package");
        mediaFilter.setPriority(Integer.MAX_VALUE);
        mediaFilter.addDataScheme("file");
    }

    /**
     * Synchronizes on a separate lock object, so creation never contends with the
     * receiversByFilter lock.
     */
    public static BroadcastManager getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new BroadcastManager(context.getApplicationContext());
            }

            return instance;
        }
    }

    /**
     * Makes the receiver reachable from system broadcasts as well as from matchAndEnqueue.
     */
    public final void registerReceiver(CMBaseReceiver receiver, IntentFilter filter) {
        this.addFilter(receiver, filter, true);
    }

    /**
     * Records the filter for matching only; system broadcasts reach the receiver only if another
     * registration already put the action into a system filter.
     */
    public final void registerReceiverNoSystem(CMBaseReceiver receiver, IntentFilter filter) {
        this.addFilter(receiver, filter, false);
    }

    /**
     * Records the filter for the receiver; when registerSystem is set, new actions are
     * also added to the shared system receiver's filters.
     */
    private void addFilter(CMBaseReceiver receiver, IntentFilter filter, boolean registerSystem) {
        synchronized (receiversByFilter) {
            // One record per call, shared by every action of this filter; registering the same
            // receiver again adds further records, so a matching intent reaches it once per
            // matching registration.
            ReceiverRecord record = new ReceiverRecord(filter, receiver);
            ArrayList<IntentFilter> filters = receiversByFilter.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                receiversByFilter.put(receiver, filters);
            }

            filters.add(filter);
            boolean changed = false;
            for (int i = 0; i < filter.countActions(); ++i) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> records = receiversByAction.get(action);
                if (records == null) {
                    records = new ArrayList<>(1);
                    receiversByAction.put(action, records);
                }

                records.add(record);
                // An action is routed into at most one system filter, chosen by prefix, and only
                // on its first system registration. For example,
                // "android.intent.action.PACKAGE_ADDED" goes to packageFilter, and registering it
                // again leaves every filter unchanged.
                if (registerSystem && (!systemFilter.hasAction(action)) && (!packageFilter.hasAction(action)) && (!mediaFilter.hasAction(action))) {
                    if (action.startsWith("android.intent.action.PACKAGE_")) {
                        packageFilter.addAction(action);
                    } else if (action.startsWith("android.intent.action.MEDIA_")) {
                        mediaFilter.addAction(action);
                    } else {
                        systemFilter.addAction(action);
                    }

                    changed = true;
                }
            }

            // The system is re-registered only when a filter gained an action, which avoids an
            // unregister and register cycle for repeats.
            if (registerSystem && changed) {
                this.updateSystemRegistration();
            }

        }
    }

    /**
     * Unregisters and then registers the shared receiver once with each of the three filters.
     * Failures are swallowed, so registered becomes true even if a call threw.
     */
    private void updateSystemRegistration() {
        if (this.registered) {
            try {
                this.context.unregisterReceiver(this.receiver);
            } catch (Exception ignored) {
            }
        }

        try {
            this.context.registerReceiver(this.receiver, this.systemFilter);
        } catch (Exception ignored) {
        }

        try {
            this.context.registerReceiver(this.receiver, this.mediaFilter);
        } catch (Exception ignored) {
        }

        try {
            this.context.registerReceiver(this.receiver, this.packageFilter);
        } catch (Exception ignored) {
        }

        this.registered = true;
    }

    /**
     * Does nothing for a receiver that was never registered. Otherwise it drops every record of
     * the receiver, and also drops any action whose list becomes empty. A system filter is rebuilt
     * only when one of its actions lost its last receiver.
     */
    public final void unregisterReceiver(CMBaseReceiver receiver) {
        HashSet<String> removedActions = new HashSet<>();
        synchronized (receiversByFilter) {
            ArrayList<IntentFilter> filters = receiversByFilter.remove(receiver);
            if (filters != null) {
                boolean systemChanged = false;
                boolean packageChanged = false;
                boolean mediaChanged = false;
                for (int j = 0; j < filters.size(); ++j) {

                    IntentFilter filter = filters.get(j);
                    for (int k = 0; k < filter.countActions(); ++k) {
                        String action = filter.getAction(k);
                        ArrayList<ReceiverRecord> records = receiversByAction.get(action);
                        if (records != null) {
                            for (int l = 0; l < records.size(); ++l) {
                                if (records.get(l).receiver == receiver) {
                                    records.remove(l);
                                    // Steps back after a removal so that the element shifted into
                                    // index l is checked too.
                                    --l;
                                }
                            }

                            if (records.size() <= 0) {
                                receiversByAction.remove(action);
                                removedActions.add(action);
                                // The checks are chained with else-if, because addFilter places
                                // each action in only one of the three filters.
                                if (systemFilter.hasAction(action)) {
                                    systemChanged = true;
                                } else if (packageFilter.hasAction(action)) {
                                    packageChanged = true;
                                } else if (mediaFilter.hasAction(action)) {
                                    mediaChanged = true;
                                }
                            }
                        }
                    }
                }

                if (systemChanged) {
                    // removedActions gathers actions from all three filters, but withoutActions
                    // drops from a filter only the actions it actually holds.
                    this.systemFilter = withoutActions(this.systemFilter, removedActions);
                }

                if (packageChanged) {
                    this.packageFilter = withoutActions(this.packageFilter, removedActions);
                    // withoutActions copies only actions and priority, so the data scheme must be
                    // added back, or the rebuilt filter would stop restricting intents to that
                    // scheme.
                    this.packageFilter.addDataScheme("package");
                }

                if (mediaChanged) {
                    this.mediaFilter = withoutActions(this.mediaFilter, removedActions);
                    this.mediaFilter.addDataScheme("file");
                }

                if (systemChanged || packageChanged || mediaChanged) {
                    this.updateSystemRegistration();
                }

                return;
            }
        }
    }

    /**
     * Builds a fresh filter at the highest priority holding the source actions not in the set. For
     * example, source {A, B, C} without {B} gives {A, C}; categories and data schemes are not
     * carried over.
     */
    private static IntentFilter withoutActions(IntentFilter source, HashSet<String> actions) {
        IntentFilter result = new IntentFilter();
        int count = source.countActions();
        result.setPriority(Integer.MAX_VALUE);
        for (int i = 0; i < count; ++i) {
            String action = source.getAction(i);
            if (!actions.contains(action)) {
                result.addAction(action);
            }
        }

        return result;
    }

    /**
     * Returns true when at least one record matched and the intent was queued. Otherwise it
     * returns false, including when no receiver listens for the action. Delivery happens later on
     * the main looper, not on this call.
     */
    public final boolean matchAndEnqueue(Intent intent) {
        synchronized (receiversByFilter) {
            String action = intent.getAction();
            // Resolves the MIME type with the content resolver so that filters declaring data
            // types can match.
            String type = intent.resolveTypeIfNeeded(this.context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            Log.v("CmBroadcastManager", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
            ArrayList<ReceiverRecord> records = receiversByAction.get(intent.getAction());
            if (records != null) {
                Log.v("CmBroadcastManager", "Action list: " + records);
                ArrayList<ReceiverRecord> matched = null;
                for (int i = 0; i < records.size(); ++i) {
                    ReceiverRecord record = records.get(i);
                    Log.v("CmBroadcastManager", "Matching against filter " + record.filter);
                    // queued marks a record already collected for this intent, so a record listed
                    // twice under one action (a filter naming that action twice) is added only
                    // once.
                    if (record.queued) {
                        Log.v("CmBroadcastManager", "  Filter\'s target already added");
                    } else {
                        // Uses IntentFilter.match; a value of zero or more is a match, and a
                        // negative value is one of the NO_MATCH codes.
                        int match = record.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                        if (match >= 0) {
                            Log.v("CmBroadcastManager", "  Filter matched!  match=0x" + Integer.toHexString(match));
                            if (matched == null) {
                                matched = new ArrayList<>();
                            }

                            matched.add(record);
                            record.queued = true;
                        } else {
                            String reason;
                            // Maps IntentFilter's negative NO_MATCH codes to a word for the
                            // verbose log only; the result does not change.
                            switch (match) {
                                case -4: {
                                    reason = "category";
                                    break;
                                }
                                case -3: {
                                    reason = "action";
                                    break;
                                }
                                case -2: {
                                    reason = "data";
                                    break;
                                }
                                case -1: {
                                    reason = "type";
                                    break;
                                }
                                default: {
                                    reason = "unknown reason";
                                    break;
                                }
                            }

                            Log.v("CmBroadcastManager", "  Filter did not match: " + reason);
                        }
                    }
                }

                if (matched != null) {
                    // Clears the flags once collection ends, so the same records can match the
                    // next intent.
                    for (int i = 0; i < matched.size(); ++i) {
                        (matched.get(i)).queued = false;
                    }

                    // The matched list goes into the pending entry, so later changes to the
                    // action's records do not affect this delivery.
                    this.pendingBroadcasts.add(new PendingBroadcast(intent, matched));
                    if (!this.handler.hasMessages(1)) {
                        this.handler.sendEmptyMessage(1);
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * One queued intent together with the records that matched it at enqueue time.
     */
    private static final class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        PendingBroadcast(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    /**
     * Pairs one registered filter with its receiver; queued is transient state used only inside
     * matchAndEnqueue.
     */
    private static final class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        boolean queued;

        ReceiverRecord(IntentFilter intentFilter, BroadcastReceiver receiver) {
            queued = false;
            this.filter = intentFilter;
            this.receiver = receiver;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(this.receiver);
            builder.append(" filter=");
            builder.append(this.filter);
            builder.append("}");
            return builder.toString();
        }
    }
}
