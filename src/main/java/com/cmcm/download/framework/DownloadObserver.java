/*
 * Callback for download rows that DownloadMonitor sees change.
 */
package com.cmcm.download.framework;

import com.cmcm.download.state.DownloadState;

public interface DownloadObserver {
	public void onItemChanged(DownloadState item);
}
