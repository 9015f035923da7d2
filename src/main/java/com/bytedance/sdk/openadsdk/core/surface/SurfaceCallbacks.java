/*
 * Declares hooks for texture and holder surface lifecycle events, plus a query for whether the
 * receiver is ready.
 */
package com.bytedance.sdk.openadsdk.core.surface;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public interface SurfaceCallbacks {

	void onTextureAvailable(SurfaceTexture st);

	void onHolderCreated(SurfaceHolder holder);

	void onHolderChanged(SurfaceHolder holder);

	void onHolderDestroyed(SurfaceHolder holder);


	boolean isReady();
}
