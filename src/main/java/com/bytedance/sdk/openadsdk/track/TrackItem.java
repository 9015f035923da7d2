/*
 * Holds one tracking record: its id, URL, placeholder-replacement flag and retry count.
 */
package com.bytedance.sdk.openadsdk.track;

final class TrackItem {
	String id;
	String url;
	boolean replacePlaceholder;
	int retry;

	TrackItem(String id, String url, boolean replacePlaceholder, int retry) {
		this.id = id;
		this.url = url;
		this.replacePlaceholder = replacePlaceholder;
		this.retry = retry;
	}
}
