/*
 * Handles each InfocTask taken from the dispatcher's async queue by running it against the
 * dispatcher's shared InfocEngine. Action 0 samples an event: first against a remote "p" rate,
 * then against a per-user "up" rate kept in SharedPreferences with a "_need_report" flag. When the
 * event passes, it builds an InfocReporter2 and either sends it or stores it through sendRecord,
 * depending on network state. Action 1 builds a count report, sends it directly only on Wi-Fi and
 * stores it otherwise. Action 2 sets the engine's count.
 */
package com.cmcm.cn.loginsdk.infoc;

import android.content.SharedPreferences;

import com.cmcm.cn.loginsdk.infoc.net.ReportSender;
import com.cmcm.cn.loginsdk.infoc.util.AsyncQueue;
import com.cmcm.cn.loginsdk.infoc.util.ParamBuilder;
import com.cmcm.cn.loginsdk.infoc.util.ReportListener;

import java.util.Random;

/**
 * 处理任务队列中的任务：0 为事件上报，1 为计数上报，2 为设置计数。
 */
public final class InfocTaskProcessor implements AsyncQueue.QueueListener {

  /**
   * Its reporter engine supplies config, prefs, context and listeners for every task; the field is
   * set once in the constructor.
   */
  final InfocDispatcher dispatcher;

  public InfocTaskProcessor(InfocDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public final void onItem(Object item) {
    // Items of any other type throw ClassCastException here.
    InfocDispatcher.InfocTask paramTasks = (InfocDispatcher.InfocTask) item;

    final InfocDispatcher dispatcher = this.dispatcher;
    switch (paramTasks.action) {
      case 0:
        final InfocEngine reporter2 = dispatcher.reporter;
        final InfocDispatcher.InfocTask task2 = paramTasks;
        // The task fields cross over: the task's eventValue is the key for config and prefs
        // lookups and becomes the reporter's eventName, while the task's eventName becomes the
        // eventType payload.
        final String eventName2 = task2.eventName;
        final String eventValue2 = task2.eventValue;
        final boolean immediate2 = task2.immediate;
        // A disabled engine drops the event without sampling or storing anything.
        if (reporter2.enabled) {
          final ConfigProvider configProvider = reporter2.config;
          boolean flag = false;
          int i;
          if (configProvider.remoteEnabled) {
            // Rates are in ten-thousandths: the default 10000 keeps every event, and 0 drops all
            // of them.
            i = configProvider.remoteValues.getInt(eventValue2, "p", 10000);
          } else {
            i = 10000;
          }
          if (i != 0) {
            // For example, with i = 2500, a roll of 0.2 gives 2000 <= 2500 and the event passes,
            // while a roll of 0.3 gives 3000 and the event is dropped.
            final double dVale =  (new Random(System.currentTimeMillis())).nextDouble();
            if (i >= 10000 || (int) (10000.0 * dVale) <= i) {
  
              final PrefsStore prefsStore = reporter2.prefs;
              final ConfigProvider config = reporter2.config;
              final String eventName = eventValue2;
              int userProb = 10000;
  
              // This key holds the last remote per-user rate this device was rolled against.
              final String str = eventName + "_user_probability";
              
              // Without prefs the stored rate stays 10000, so the roll is then driven only by the
              // remote "up" value.
              if (prefsStore.prefs != null) {
                userProb = prefsStore.prefs.getInt(str, 10000);
              } 
             
              int remoteUserProb = 10000;
              if (config.remoteEnabled) {
                remoteUserProb = config.remoteValues.getInt(eventName, "up", 10000);
              }
              
              final double random = (new Random(System.currentTimeMillis())).nextDouble();
              // The user is rolled once per remote rate: while the stored per-user rate equals it,
              // the last decision stands. Otherwise the remote rate is saved, and the event is
              // marked to report when the rate is 10000 or more or the roll passes, else not to.
              if (userProb == remoteUserProb
                  || remoteUserProb >= 10000 || (int) (random * 10000) <= remoteUserProb) {
                // Nothing is written when the stored rate already matches, so the earlier
                // need_report decision is kept.
                if (userProb != remoteUserProb && prefsStore.prefs != null) {
                  final SharedPreferences.Editor editor = prefsStore.prefs.edit();
                  editor.putInt(str, remoteUserProb);
                  editor.putBoolean(eventName + "_need_report", true);
                  PrefsStore.EditorCommitter.commit(editor);
                }
              } else {
                // A failed roll still saves the new rate, so later events skip the roll and stay
                // unreported until the remote rate changes.
                final String key = eventName + "_user_probability";
                if (prefsStore.prefs != null) {
                  final SharedPreferences.Editor editor = prefsStore.prefs.edit();
  
                  editor.putInt(key, remoteUserProb);
                  PrefsStore.EditorCommitter.commit(editor);
                }
                final String eventNameF = eventName;
                final String needReportKey = eventNameF + "_need_report";
                if (prefsStore.prefs != null) {
                  final SharedPreferences.Editor editor = prefsStore.prefs.edit();
                  editor.putBoolean(needReportKey, false);
                  PrefsStore.EditorCommitter.commit(editor);
                }
                
              }
              
              final PrefsStore prefsStore2 = reporter2.prefs;
              final String eventNameF = eventValue2;
              final String needReportKey = eventNameF + "_need_report";
              // A missing key or a null prefs store counts as "report".
              if (prefsStore2.prefs == null ? true : (prefsStore2.prefs.getBoolean(needReportKey, true))) {
                flag = true;
              }
  
            }
          } else {
                // A remote rate of 0 never reports, and no preferences are touched.
                flag = false;
          }
  
          if (flag) {
            final ConfigProvider config2 = reporter2.config;
            // A nonzero send flag makes a non-immediate event wait for Wi-Fi.
            int flag2 = config2.getSendFlag(eventValue2);
            
            int sid = 1;
            if (config2.remoteEnabled) {
              // The sid chooses which send URL the config returns, with 1 as the default.
              sid = config2.remoteValues.getInt(eventValue2, "sid", 1);
            }
            final InfocReporter2 reporter = new InfocReporter2();
            reporter.eventName = eventValue2;
            reporter.eventType = eventName2;
            reporter.endpoint = config2.getEndpoint();
            reporter.channel = reporter2.getChannel();
            reporter.retryCount = reporter2.retryCount;
            reporter.deviceKey = reporter2.deviceKey;
            reporter.keyState = reporter2.keyProvider.getKeyState();
            // Test mode sends to a fixed URL instead of the configured one.
            if (reporter2.isTestMode()) {
              reporter.sendUrl = "http://203.0.113.10/nep/v1/";
            } else {
              reporter.sendUrl = config2.getSendUrl(sid);
            }
            // The callback is told whether the event was immediate.
            reporter.config = new EventReportCallback(reporter2, immediate2);
            // Immediate events are sent on any connected network; when offline, they go to
            // sendRecord and completionListener is notified.
            if (immediate2) {
              if (DeviceNetworkUtil.isNetworkConnected(reporter2.context)) {
                reporter.send(reporter2.reportListener);
              } else {
                reporter2.sendRecord(reporter.getRecord(), immediate2);
                if (reporter2.completionListener != null) {
                  reporter2.completionListener.onComplete();
                }
              }
            } else {
  
              final boolean sendnow;
              // For example, with a cellular connection and flag2 = 1, the record is stored rather
              // than sent; with flag2 = 0 it is sent.
              if (!DeviceNetworkUtil.isNetworkConnected(reporter2.context) || (flag2 != 0
                  && !DeviceNetworkUtil.isWifiConnected(reporter2.context))) {
                sendnow = false;
              } else {
                sendnow = true;
              }
              if (sendnow) {
                reporter.send(reporter2.reportListener);
              } else {
                reporter2.sendRecord(reporter.getRecord(), immediate2);
                if (reporter2.completionListener != null) {
                  reporter2.completionListener.onComplete();
                }
              }
            }
          }
        }
  
        if (paramTasks.callback != null) {
          return;
        }
        break;
    
      case 1:
        final InfocEngine reporter3 = dispatcher.reporter;
        final InfocDispatcher.InfocTask task3 = paramTasks;
        // eventValue must be a decimal integer string, or NumberFormatException leaves onItem.
        // Reformatting it normalizes the name, so "007" becomes "7".
        final int parseLong = Integer.parseInt(task3.eventValue);
        final int count = task3.count;
        final String dimension = task3.eventName;
        if (reporter3.enabled) {
          final InfocReporter2 reporter4 = new InfocReporter2();
          reporter4.eventName = Integer.toString(parseLong);
          final ParamBuilder paramBuilder = new ParamBuilder();
          // The built parameter string becomes the eventType payload that buildData packs.
          paramBuilder.put("value", count);
          paramBuilder.put("dimension", dimension);
          paramBuilder.put("ext_map", "");
          // The uptime field is given in seconds.
          paramBuilder.put("uptime", System.currentTimeMillis() / 1000);
          reporter4.eventType = paramBuilder.build();
          // Count reports use the default channel, not the channel used for events.
          reporter4.channel = reporter3.getDefaultChannel();
          reporter4.retryCount = reporter3.retryCount;
          reporter4.keyState = reporter3.keyProvider.getKeyState();
  
          if (reporter3.isTestMode()) {
            reporter4.sendUrl = "http://203.0.113.10/nep/v1/";
          } else {
            // Count reports always use send URL index 0.
            reporter4.sendUrl = reporter3.config.getSendUrl(0);
          }
  
          reporter4.config = new CountReportCallback(reporter3);
          // Count reports are sent directly only over Wi-Fi; on any other network, or with no
          // network, the packet is handed to sendRecord.
          if (DeviceNetworkUtil.isWifiConnected(reporter3.context)) {
            final ReportListener listener = reporter3.reportListener;
            final byte[] data = InfocReporter2.buildData(reporter4.retryCount,
                Integer.valueOf(reporter4.eventName).intValue(), reporter4.channel, reporter4.eventType);
            // If buildData returns null or there is no key state, nothing is sent and no listener
            // is called.
            if (data != null && reporter4.keyState != null) {
              final byte[] encoded = com.cmcm.cn.loginsdk.infoc.jni.i.c1(data, (int) reporter4.keyState.id,
                  reporter4.keyState.key, InfocUtil.encode(reporter4.channel));
              if (encoded != null) {
                if (listener != null) {
                  // The listener is told the report succeeded before ReportSender runs.
                  listener.onReport(true, reporter4.eventName, reporter4.eventType);
                }
                reporter4.packet.data = data;
                reporter4.packet.encodedData = encoded;
                reporter4.packet.name = reporter4.eventName;
                reporter4.packet.channel = reporter4.channel;
                ReportSender.send(reporter4.packet, reporter4.sendUrl, reporter4.config);
              }
            }
          } else {
            // 数据包尚未生成时先构建
            if (reporter4.packet.data == null || reporter4.packet.channel == null) {
              final byte[] data = InfocReporter2.buildData(reporter4.retryCount,
                  Integer.valueOf(reporter4.eventName).intValue(), reporter4.channel, reporter4.eventType);
              if (data != null) {
                reporter4.packet.data = data;
                reporter4.packet.name = reporter4.eventName;
                reporter4.packet.channel = reporter4.channel;
              }
            }
            reporter3.sendRecord(reporter4.packet);
            if (reporter3.completionListener != null) {
              reporter3.completionListener.onComplete();
            }
          }
        }
  
        if (paramTasks.callback != null) {
          return;
        }
        break;
     
      case 2:
        // Action 2 does not check whether the engine is enabled.
        dispatcher.reporter.setCount(paramTasks.count);
        break;

      // Unknown action values are ignored.
      default:
        break;
    }
  }
  
}
