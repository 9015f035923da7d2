/*
 * Lazily starts one shared HandlerThread named BackgroundThread and hands out a Handler on its
 * Looper, so callers can post work off their own thread. Both public methods hold the class lock
 * while calling ensureStarted, so the thread and handler are created once.
 */
package com.cmcm.download.util;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandlerThread extends HandlerThread {
  private static BackgroundHandlerThread instance;
  private static Handler handler;

  public BackgroundHandlerThread() {
    super("BackgroundThread");
  }
  
  /**
   * Holds no lock of its own and relies on callers holding the class lock; getLooper blocks until
   * the new thread has prepared its looper.
   */
  private static void ensureStarted() {
    if (instance == null) {
      instance = new BackgroundHandlerThread();
      instance.start();
      handler = new Handler(instance.getLooper());
    }
  }
  
  public static Handler getHandler() {
    synchronized (BackgroundHandlerThread.class) {
      ensureStarted();
      return handler;
    }
  }
  
  public static void post(Runnable runnable) {
    synchronized (BackgroundHandlerThread.class) {
      ensureStarted();
      handler.post(runnable);
    }
  }
}
