/*
 * Receives the outcome of tracking a list of URLs under an id.
 */
package com.bytedance.sdk.openadsdk.track;

import java.util.List;

public interface TrackCallback {

	void onTrackSuccess(String id, List<String> urls, boolean needMacro);

	void onTrackFailed(String id);
}
