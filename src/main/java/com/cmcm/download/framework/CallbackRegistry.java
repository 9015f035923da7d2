/*
 * Keeps listeners grouped by download URL and prunes them: removeListeners looks up the list for a
 * state's url under the shared lock and deletes every entry whose isPaused() is true, leaving the
 * rest in place.
 */
package com.cmcm.download.framework;

import android.text.TextUtils;

import com.cmcm.download.state.DownloadState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CallbackRegistry {
	final Object lock = new Object();

	/**
	 * Keyed by DownloadState.url; removeListeners only reads or changes it while holding lock.
	 */
	Map<String, List<Pausable>> listenersByKey = new HashMap<>();

	public final void removeListeners(DownloadState state) {
		if (state == null) {
			return;
		}
		String mKey = state.url;
		if (TextUtils.isEmpty(mKey)) {
			return;
		}
		synchronized (lock) {
			List<Pausable> pausables = listenersByKey.get(mKey);
			if (pausables == null || pausables.size() == 0) {
				return;
			}
			Iterator<Pausable> iterator = pausables.iterator();
			if (iterator == null) {
				return;
			}
			while (iterator.hasNext()) {
				Pausable pausable = iterator.next();
				if (pausables == null || !pausable.isPaused()) {
					continue;
				}
				iterator.remove();
			}
		}
	}
}
