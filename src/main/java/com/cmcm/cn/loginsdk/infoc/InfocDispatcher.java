/*
 * Defines the task type that is queued for the reporting engine, plus the shared task queue and
 * engine that the processor reads when it handles each task.
 */
package com.cmcm.cn.loginsdk.infoc;

import com.cmcm.cn.loginsdk.infoc.util.AsyncQueue;

/**
 * 该类是reporter内部核心分发类，所有的Task会通过该类转发给Reporter, 并有Reporter去执行Task.
 */
public final class InfocDispatcher {
  public interface TaskListener {

  }

  public static final class InfocTask {

    public InfocTask(String param1, String param2) {
      eventName = param1;
      eventValue = param2;

    }

    TaskListener callback;
    public int count = 0;
    /**
     * Selects how InfocTaskProcessor handles the task: 0 for an event report, 1 for a count
     * report, 2 to set the engine's count.
     */
    public int action = 0;
    String eventName = null;
    String eventValue = null;
    public boolean immediate = false;
  }

  public AsyncQueue<InfocTask> taskQueue = null;
  public InfocEngine reporter = null;

}
