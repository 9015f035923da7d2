package com.cmcm.download.framework;

import com.cmcm.download.state.DownloadState;

import java.util.Map;

public interface DownloadQueue {

  /**
   * Clear the queue state.
   */
  void clear();

  /**
   * Append a download state in the queue.
   * 
   * @param state <code>DownloadState</code> instance
   */
  void add(DownloadState state);

  /**
   * Append a group of download state to the queue.
   */
  void addAll(final Map<String, DownloadState> states);

}
