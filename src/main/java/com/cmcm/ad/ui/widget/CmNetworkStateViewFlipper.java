package com.cmcm.ad.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The loading overlay of a web page: child 0 shows loading, child 4 (an empty page) shows the
 * loaded page underneath.
 */
public class CmNetworkStateViewFlipper extends ViewFlipper {
    public CmNetworkStateViewFlipper(Context context) {
        super(context);
    }

    public CmNetworkStateViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
