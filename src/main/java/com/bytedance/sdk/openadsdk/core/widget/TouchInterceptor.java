/*
 * Tracks touches on a view to tell taps from drags and reports them through a callback. On down it
 * records the pointer position and flags touches near a screen edge; on move, only while scrolled
 * is set and the touch is not at an edge, it reports drags once the pointer has moved more than 20
 * pixels; on up it decides clickability, resets the drag state and reports a press. The listener
 * consumes each event when scrolled is set or blocked is clear.
 */
package com.bytedance.sdk.openadsdk.core.widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.ServiceLocator;
import com.bytedance.sdk.openadsdk.utils.ScreenUtils;

public final class TouchInterceptor {
	boolean scrolled = false;
	public boolean blocked = false;
	boolean clickable = true;
	boolean dragging = false;

	/**
	 * Position of the pointer on the last down event, truncated to int.
	 */
	int downIntX;
	int downIntY;

	float downX;
	float downY;

	boolean edgeTouch;

	final TouchCallback callback;


	public interface TouchCallback {

		void onPressed();

		void onDragged();

		boolean isTouchBlocked();
	}

	public TouchInterceptor(TouchCallback callback) {
		this.callback = callback;
	}

	@SuppressLint("ClickableViewAccessibility")
	public final View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			// When the callback blocks touch, no state is updated, but the same consumption result
			// as the end of the method is returned.
			if (callback.isTouchBlocked()) return scrolled || !blocked;
			float eventX = event.getX();
			float eventY = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						// Screen size is read from the application context so the edge test uses
						// raw screen coordinates.
						int screenWidth = ScreenUtils.getScreenWidth(ServiceLocator.getContext().getApplicationContext());
						int screenHeight = ScreenUtils.getScreenHeight(ServiceLocator.getContext().getApplicationContext());
						float rawX = event.getRawX();
						float rawY = event.getRawY();
						// A touch within 1% of a screen edge counts as an edge touch and is not dragged.
						edgeTouch = rawX <= screenWidth * 0.01F || rawX >= screenWidth * 0.99F
								|| rawY <= screenHeight * 0.01F || rawY >= screenHeight * 0.99F;
					} else {
						edgeTouch = false;
					}
					downX = eventX;
					downY = eventY;

					downIntX = (int) eventX;
					downIntY = (int) eventY;

					clickable = true;

					// A press on down is reported only while blocked is set and scrolled is clear.
					if (callback != null && blocked && !scrolled) {
						callback.onPressed();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (scrolled && !edgeTouch) {
						float dragX = eventX - downX;
						float dragY = eventY - downY;
						float absDX = Math.abs(dragX);
						float absDY = Math.abs(dragY);
						if (!dragging) {
							// The first move past 20 pixels on either axis starts dragging;
							// smaller moves are consumed without a callback.
							if (absDX > 20 || absDY > 20) {
								dragging = !dragging;
							} else return true;
						}

						if (callback != null) {
							callback.onDragged();
						}
						// Moving the anchor makes later deltas relative to the previous move
						// rather than the original down point.
						downX = eventX;
						downY = eventY;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Example: down at x=100 and up at x=125 gives 25, above 20, so the touch is
					// not clickable; the test uses the truncated down position.
					if (Math.abs(eventX - downIntX) > 20 || Math.abs(eventY - downIntY) > 20) {
						clickable = false;
					}

					// Without scrolling the up always counts as clickable, whatever the distance
					// moved.
					if (!scrolled) {
						clickable = true;
					}
					dragging = false;
					downX = 0;
					downY = 0;
					downIntX = 0;
					if (callback != null) {
						callback.onPressed();
					}
					edgeTouch = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					edgeTouch = false;
					break;
			}
			return scrolled || !blocked;
		}
	};
}
