package com.bytedance.sdk.openadsdk.core.widget;

import android.view.View;

public final class SkipButtonController$ClickListener implements View.OnClickListener {
	final SkipButtonController skipButton;


	public SkipButtonController$ClickListener(SkipButtonController skipButton) {
		this.skipButton = skipButton;
	}


	@Override
	public final void onClick(View v) {
		// Hidden only when a context is set; the click is reported as TYPE_THREE either way.
		if (skipButton.context != null) skipButton.hide();
		if (skipButton.controller != null)
			skipButton.controller.handleButtonClick(SkipButtonController.ButtonType.TYPE_THREE);
	}
}
