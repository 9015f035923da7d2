/*
 * Forwards SurfaceHolder callback events to a target callback held only through a weak reference,
 * so registering this wrapper with a holder does not keep the target reachable. Once the target
 * has been collected, every event is dropped without effect.
 */
package com.bytedance.sdk.openadsdk.core.surface;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public final class WeakSurfaceCallback implements SurfaceHolder.Callback {
	final WeakReference<SurfaceHolder.Callback> callbackRef;

	public WeakSurfaceCallback(SurfaceHolder.Callback callback) {
		this.callbackRef = new WeakReference<>(callback);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// The reference is read once into a local, so the null check and the call act on the same
		// object even if collection happens in between.
		SurfaceHolder.Callback callback = callbackRef.get();
		if (callback != null) {
			callback.surfaceCreated(holder);
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		SurfaceHolder.Callback callback = callbackRef.get();
		if (callback != null) {
			callback.surfaceChanged(holder, format, width, height);
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		SurfaceHolder.Callback callback = callbackRef.get();
		if (callback != null) {
			callback.surfaceDestroyed(holder);
		}
	}
}
