/*
 * Moves the dialog's flying-coin animation so its center lands on the given text view's center,
 * then plays it. Both views' screen positions and sizes are read when run executes, so before
 * layout their zero sizes would skew the offset.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.widget.TextView;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;

public final class AnimateCountRunnable implements Runnable {
    final TypeEarnDialog dialog;
    final TextView textView;

    public AnimateCountRunnable(TypeEarnDialog dialog, TextView textView) {
        this.dialog = dialog;
        this.textView = textView;
    }

    @Override
    public void run() {
        int[] position = new int[2];
        textView.getLocationOnScreen(position);
        SdkLog.logDebug("log_lty", "x: " + position[0] + ",Y:" + position[1]);
        int w = textView.getWidth();
        int h = textView.getHeight();
        SdkLog.logDebug("log_lty", "width: " + w + ",heigh:" + h);

        int[] pos2 = new int[2];
        dialog.flyCoinAnimation.getLocationOnScreen(pos2);
        int w2 = dialog.flyCoinAnimation.getWidth();
        int h2 = dialog.flyCoinAnimation.getHeight();

        // Each offset is the text center minus the coin center; e.g. coin at x 500, width 100
        // (center 550), text at x 100, width 50 (center 125), gives translationX -425. Halves use
        // integer division.
        dialog.flyCoinAnimation.setTranslationX(-(pos2[0] + w2 / 2 - (position[0] + w / 2)));
        dialog.flyCoinAnimation.setTranslationY(-(pos2[1] + h2 / 2 - (position[1] + h / 2)));
        dialog.flyCoinAnimation.playAnimation();
    }
}
