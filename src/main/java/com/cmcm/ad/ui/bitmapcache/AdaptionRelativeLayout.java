package com.cmcm.ad.ui.bitmapcache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that, when adaption is on, takes the height that keeps the aspect ratio of
 * the image in its first ImageView child at the layout's width.
 */
public class AdaptionRelativeLayout extends RelativeLayout {
    private boolean isAdaption;

    public AdaptionRelativeLayout(Context context) {
        super(context);
    }

    public AdaptionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptionRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsAdaption(boolean isAdaption) {
        this.isAdaption = isAdaption;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isAdaption) {
            Drawable drawable = null;
            for (int i = 0; i < getChildCount() && drawable == null; i++) {
                View child = getChildAt(i);
                if (child instanceof ImageView) {
                    drawable = ((ImageView) child).getDrawable();
                }
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0) {
                int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
