/*
 * Abstracts a view hosting a drawing surface: it takes lifecycle callbacks, exposes its holder and
 * view, and accepts visibility and size changes.
 */
package com.bytedance.sdk.openadsdk.core.surface;

import android.view.SurfaceHolder;
import android.view.View;

public interface SurfaceController {

	void setSurfaceCallbacks(SurfaceCallbacks callbacks);

	SurfaceHolder getHolder();

	View getView();

	void setVisibility(int visibility);

	void setSize(int w, int h);

	interface Placeholder {
	}
}
