/*
 * Builds a popup window that closes on menu, back, or a press outside its view, while still
 * letting the soft keyboard open for text input. The view passed as anchor is handed to the
 * PopupWindow constructor as its content, and both listeners are attached to that view rather than
 * to the window.
 */
package com.cmcm.ad.widget;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.cmcm.ad.R;

/**
 * 用于需要聚焦的弹出窗口.
 */
public final class FocusablePopupWindow extends PopupWindow {
	/**
	 * When true, outside presses no longer dismiss the window; menu and back still do.
	 */
	private boolean blockDismiss = false;

	public FocusablePopupWindow(final View anchor, final int width, final int height, final boolean focusable) {
		super(anchor, width, height, focusable);
		setBackgroundDrawable(null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setTouchable(true);
		setOutsideTouchable(true);

		anchor.setFocusableInTouchMode(true);
		anchor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(final View v, final MotionEvent event) {
				// Only the initial press can dismiss; moves and releases pass through unhandled.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}

				if (!blockDismiss) {
					// Both bounds are strict, so with left 0 and right 300 a press at x 0 or x 300
					// counts as outside.
					final boolean x = anchor.getLeft() < event.getX() && anchor.getRight() > event.getX();
					final boolean y = anchor.getTop() < event.getY() && anchor.getBottom() > event.getY();
					if (!x || !y) {
						FocusablePopupWindow.this.dismiss();
						// Consuming the press keeps the dismissing touch from also reaching the
						// content.
						return true;
					}
				}
				return false;
			}
		});
		anchor.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				// Menu or back acts once per press (on ACTION_DOWN); the key is consumed even when
				// the window is already hidden.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (FocusablePopupWindow.this.isShowing()) {
						FocusablePopupWindow.this.dismiss();
					}
					return true;
				}
				return false;
			}
		});
		this.setAnimationStyle(R.style.menushow);
		// Reapplies the settings above, including the animation style, to the window.
		this.update();
	}

	public FocusablePopupWindow() {
		// Unlike the other constructor, this one sets no listeners, style or input mode, giving a
		// plain PopupWindow.
		this((byte) 0);
	}

	private FocusablePopupWindow(final byte unused) {
		super();
	}
}
