package com.bytedance.sdk.openadsdk.core.surface;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

/**
 * A SurfaceView that ignores its window becoming hidden and only passes on the change back to
 * visible.
 */
public class VisibleSurfaceView extends SurfaceView {

	public VisibleSurfaceView(Context context) {
		super(context);
	}


	// Only changes to VISIBLE are passed on to the SurfaceView.
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			super.onWindowVisibilityChanged(visibility);
		}
	}
}
