package com.cmcm.ad.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The placeholder a web page shows when it cannot load: an image above a line of text. Set the
 * image and text, then call initView() to build it.
 */
public class RefreshNotifyView extends LinearLayout {
    private int refreshImageId;
    private int refreshTextId;
    private ImageView imageView;
    private TextView textView;

    public RefreshNotifyView(Context context) {
        super(context);
    }

    public RefreshNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshImage(int drawableId) {
        this.refreshImageId = drawableId;
        if (imageView != null) {
            imageView.setImageResource(drawableId);
        }
    }

    public void setRefreshText(int stringId) {
        this.refreshTextId = stringId;
        if (textView != null) {
            textView.setText(stringId);
        }
    }

    public void initView() {
        removeAllViews();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(getContext());
        if (refreshImageId != 0) {
            imageView.setImageResource(refreshImageId);
        }
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF757575);
        if (refreshTextId != 0) {
            textView.setText(refreshTextId);
        }
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
