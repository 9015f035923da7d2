package com.cmcm.ad.ui.view.widget;

/**
 * The bulge under a dropping curtain: the parabola -factor * (x - startX) * (x - endX) over the
 * drop progress x. It is zero at the start and where the curtain reaches its end, and at most
 * MAX_BULGE of the height half way.
 */
final class DropCurve {
    private static final float MAX_BULGE = 0.15f;

    final float factor;
    final float startX;
    final float endX;

    DropCurve(float reachRatio) {
        this.startX = 0f;
        this.endX = reachRatio;
        float half = (endX - startX) / 2f;
        this.factor = half > 0 ? MAX_BULGE / (half * half) : 0f;
    }
}
