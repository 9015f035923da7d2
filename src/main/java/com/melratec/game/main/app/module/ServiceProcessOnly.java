/*
 * Startup module for id 12, which ModuleLauncher runs in the dog process. doWork starts a thread
 * that saves the version code, posts analytics flushing and alarm setup to a background thread,
 * and binds the FileDownloader service. The alarm fires delay_task_action. DelayTaskReceiver
 * handles it by refreshing cube config and setting the same alarm again, so the refresh repeats
 * about every seven hours.
 */
package com.melratec.game.main.app.module;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterel.security.CmsBaseReceiver;
import com.alterel.security.alarm.AlarmHelper;
import com.alterel.security.async.AsyncThread;
import com.melratec.game.cubeconfig.CubeCfgDataWrapper;
import com.melratec.game.infoc.Infoc;
import com.melratec.game.security.AsyncSaveVersionCodeThread;
import com.liulishuo.filedownloader.FileDownloader;

public final class ServiceProcessOnly extends TraceTask {

  public static final String TAG = "ServiceProcessOnly";
  /**
   * Created and registered on the first run and then kept here, which stops a later run from
   * registering a second receiver.
   */
  private DelayTaskReceiver delayTaskReceiver;
  private IntentFilter delayTaskFilter;

  @Override
  protected final void doWork() {
    Context context = appContext;
    if (context != null) {
      Thread asyncSave = new AsyncSaveVersionCodeThread("asyncSaveVerCode", context);
      asyncSave.setName("asyncSaveVersionCode");
      asyncSave.start();
    }
    AsyncThread.getBaseInfocAsync().post(new Runnable() {
      @Override
      public final void run() {
        Infoc infoc = Infoc.getInstance();
        infoc.start();
        infoc.stop();
        infoc.flush();
        if (delayTaskReceiver == null) {
          delayTaskReceiver = new DelayTaskReceiver();
          delayTaskFilter = new IntentFilter();
          delayTaskFilter.addAction("delay_task_action");
          try {
            appContext.registerReceiver(delayTaskReceiver, delayTaskFilter);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each scheduling updates the same
        // PendingIntent instead of creating another; setPackage limits the broadcast to this app.
        Intent mIntent = new Intent();
        mIntent.setAction("delay_task_action");
        mIntent.setPackage(appContext.getPackageName());
        try {
          PendingIntent intent = PendingIntent.getBroadcast(appContext, 0, mIntent,
              PendingIntent.FLAG_UPDATE_CURRENT);
          // 7 小时后再次触发延时任务
          AlarmHelper.setAlarm(appContext,
              System.currentTimeMillis() + 25200000L, intent);
        } catch (Throwable ignore) {
        }
      }
    });
    FileDownloader.getImpl();
    // Binds the download service only when it is not already connected; this relies on
    // FileDownloader.setup having run in MelraTecApplication.onCreate.
    if (!FileDownloader.getImpl().isServiceConnected()) {
      FileDownloader.getImpl();
      FileDownloader.getImpl().bindService();
    }
  }

  class DelayTaskReceiver extends CmsBaseReceiver {

    @Override
    public final void onHandle(Context context, Intent intent) {
      // Ignores null intents and any action other than delay_task_action.
      if (intent == null || !"delay_task_action".equals(intent.getAction())) {
        return;
      }
      CubeCfgDataWrapper.refresh();

      Intent mIntent = new Intent();
      mIntent.setAction("delay_task_action");
      mIntent.setPackage(appContext.getPackageName());
      try {
        PendingIntent intentPending = PendingIntent.getBroadcast(appContext, 0, mIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the same 25,200,000 ms (7 hour) delay as the first alarm, which keeps the refresh
        // chain going.
        AlarmHelper.setAlarm(appContext,
            System.currentTimeMillis() + 25200000L, intentPending);
      } catch (Throwable ignore) {
      }
    }
  }
}
