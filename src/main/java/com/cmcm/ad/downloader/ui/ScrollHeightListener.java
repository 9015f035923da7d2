/*
 * On each global layout pass, sizes the controller's scroll view to the height of its first child,
 * capped at 60% of the screen height minus 140 dp, and reapplies its layout params.
 */
package com.cmcm.ad.downloader.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.cmcm.ad.ui.util.DensityUtils;

final class ScrollHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DownloadAlertController controller;

    ScrollHeightListener(DownloadAlertController controller) {
        this.controller = controller;
    }

    @Override
    public final void onGlobalLayout() {
        View childAt = this.controller.scrollView.getChildAt(0);
        if (childAt != null) {
            int height = childAt.getHeight();
            // at most 60% of the screen height minus 140dp
            int maxHeight = (int) (0.6f * this.controller.context.getResources().getDisplayMetrics().heightPixels
                    - DensityUtils.dpToPx(this.controller.context, 140.0f));
            // For example, on a 2000 px tall screen where 140 dp converts to 420 px, the cap is
            // 0.6 × 2000 − 420 = 780. A 1000 px child then gives a 780 px scroll view, while a 500
            // px child keeps 500.
            if (height > maxHeight) {
                height = maxHeight;
            }
            ScrollView scrollView = this.controller.scrollView;
            if (scrollView != null) {
                ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                if (layoutParams != null) {
                    if (height != -3) {
                        layoutParams.height = height;
                    }
                    scrollView.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
