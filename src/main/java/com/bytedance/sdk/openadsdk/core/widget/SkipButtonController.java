/*
 * Holds the state of a skip button in public fields that callers set directly: its views, ad info,
 * player controller and close listener. The nested click listener hides the button and reports a
 * type-three click to the player controller.
 */
package com.bytedance.sdk.openadsdk.core.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.video.player.PlayerController;

public final class SkipButtonController {
	public PlayerController controller;
	public Context context;
	public ButtonListener listener;
	public AdInfo adInfo;

	public boolean hidden = false;

	public View view;
	public TextView textView;

	/**
	 * With cleanInfo true the ad info is dropped before hiding; either way the view ends up GONE.
	 */
	public final void dismiss(boolean cleanInfo) {
		if (cleanInfo) {
			adInfo = null;
		}
		hide();
	}


	/**
	 * Requires view to be set before this is called.
	 */
	final void hide() {
		view.setVisibility(View.GONE);
	}


	public final boolean isVisible() {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public interface ButtonListener {
		boolean canClose();

		void onClose();
	}

	public final static class ButtonType {
		public static final int TYPE_ONE = 1;
		public static final int TYPE_TWO = 2;
		public static final int TYPE_THREE = 3;

		/**
		 * getTypes returns a clone, so callers cannot alter this shared array.
		 */
		private static final int[] TYPES = new int[]{TYPE_ONE, TYPE_TWO, TYPE_THREE};

		public static int[] getTypes() {
			return TYPES.clone();
		}

		protected ButtonType() {
		}
	}

	static final class SkipClickListener implements View.OnClickListener {
		final SkipButtonController skipButton;


		public SkipClickListener(SkipButtonController skipButton) {
			this.skipButton = skipButton;
		}


		@Override
		public final void onClick(View v) {
			// Hiding happens only when a context is set; the controller is notified independently,
			// whenever it is present.
			if (skipButton.context != null) skipButton.hide();
			if (skipButton.controller != null)
				skipButton.controller.handleButtonClick(SkipButtonController.ButtonType.TYPE_THREE);
		}
	}
}
