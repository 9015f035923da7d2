/*
 * Holds a public list of DownloadMarker listeners alongside a public lock object.
 */
package com.cmcm.download.framework;

import java.util.ArrayList;
import java.util.List;

public final class ListenerRegistry {
	public Object lock = new Object();

	public List<DownloadMarker> listeners = new ArrayList<>();
}
