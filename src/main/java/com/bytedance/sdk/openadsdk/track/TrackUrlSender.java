/*
 * Forwards tracking results to a content provider by encoding them in a URI and calling getType on
 * it, using the resolver as a cross-process call.
 */
package com.bytedance.sdk.openadsdk.track;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.ServiceLocator;
import com.bytedance.sdk.openadsdk.multipro.provider.MultiProcessUri;

import java.util.List;

public final class TrackUrlSender implements TrackCallback {


	@Override
	public final void onTrackSuccess(String id, List<String> urls, boolean needMacro) {
		// Nothing is sent for an empty id or a null or empty URL list.
		if (TextUtils.isEmpty(id) || urls == null || urls.isEmpty())
			return;
		// Example: id a, URLs u1 and u2, needMacro true gives ?did=a&track=u1,u2&replace=true,
		// with values joined as given.
		String urlData = "?did=" + id + "&track=" + TextUtils.join(",", urls) + "&replace=" + String.valueOf(needMacro);
		Uri uri = Uri.parse(MultiProcessUri.getBaseUri() + "trackUrl" + urlData);
		ServiceLocator.getContext().getContentResolver().getType(uri);
	}

	@Override
	public final void onTrackFailed(String id) {
		// A failure with an empty id is ignored.
		if (TextUtils.isEmpty(id)) return;
		Uri uri = Uri.parse(MultiProcessUri.getBaseUri() + "trackFailed?did=" + id);
		ServiceLocator.getContext().getContentResolver().getType(uri);
	}
}
