/*
 * Schedules repeated preloading per ad position through broadcast alarms. The inner receiver
 * accepts actions of the form "<posId>_action_ad_schedule_preload", looks up that position's
 * interval, asks the loader to preload just that id, then makes sure it is registered for the
 * action and sets an alarm that fires the same action after the interval, so each delivery
 * schedules the next. The loader, the interval map, the one shared receiver and the set of
 * registered actions are the state that links these steps.
 */
package com.cmcm.ad.data.preload2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.core.api.AdSessionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Preload调度组件
 *
 */
public final class PreloadScheduler {

    private final class ScheduleReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context ctx, Intent intent) {

            // Broadcasts that arrive before a loader is attached are dropped without rescheduling,
            // which ends that position's chain.
            if (ctx == null || intent == null || intervals == null || loader == null) {
                return;
            }

            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.endsWith("_action_ad_schedule_preload")) {
                // For "123_action_ad_schedule_preload" the text before the suffix, "123", becomes
                // posId.
                String posId = action.split("_action_ad_schedule_preload")[0];

                long interval = -1;

                try {
                    // Parsed only as a check: a non-numeric posId leaves interval at -1.
                    Integer.parseInt(posId);

                    if (intervals.containsKey(posId)) {
                        interval = intervals.get(posId);
                    }
                } catch (NumberFormatException e) {
                    // posId 非数字，不再调度
                }

                // -1 marks no known interval, from a non-numeric id or one missing from intervals;
                // then nothing is preloaded or rescheduled.
                if (interval != -1) {
                    List<String> posIds = new ArrayList<String>(1);
                    posIds.add(posId);
                    loader.onIds((posIds));
                    LogUtil.d("AdSchedulePreload", "AdSchedulePreloadReceiver [onReceive] mAdPreloadManage start preload, posId is " + posId);

                    // 发出schedule广播
                    try {
                        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                        String scheduleAction = posId + "_action_ad_schedule_preload";
                        IntentFilter resetFilter = new IntentFilter();
                        resetFilter.addAction(scheduleAction);
                        // This receiver got the action, so it is already registered for it.
                        registeredActions.add(action);
                        // add returns false for an action already present, so the receiver is
                        // registered at most once per action.
                        if (registeredActions.add(scheduleAction)) {
                            context.registerReceiver(receiver, resetFilter);
                        }

                        Intent scheduleIntent = new Intent();
                        scheduleIntent.setAction(scheduleAction);
                        // PendingIntents with the same action match each other, so with request
                        // code 0 each position has one PendingIntent, and a later set replaces its
                        // pending alarm instead of adding one.
                        PendingIntent pi = PendingIntent.getBroadcast(context, 0, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        int type = AlarmManager.RTC;
                        // interval is taken in milliseconds; RTC alarms use wall-clock time and do
                        // not wake a sleeping device, firing once it wakes.
                        am.set(type, System.currentTimeMillis() + interval, pi);
                    } catch (Exception e) {
                        LogUtil.ensureInit();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Set by PreloadManager.onSession; it is handed one-element id lists.
     */
    AdSessionListener loader = null;

    /**
     * Delay in milliseconds per position, keyed by the numeric posId text.
     */
    Map<String, Long> intervals = new HashMap<String, Long>();

    ScheduleReceiver receiver = new ScheduleReceiver();

    /**
     * Actions this scheduler has registered the receiver for.
     */
    private final Set<String> registeredActions = new HashSet<String>();

}
