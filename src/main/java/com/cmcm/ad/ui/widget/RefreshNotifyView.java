package com.cmcm.ad.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The placeholder a web page shows when it cannot load: an image above a line of text, and a
 * retry button that shows once showRefreshBtn() is called. initView() rebuilds it from the image
 * and text set so far.
 */
public class RefreshNotifyView extends LinearLayout {

    /**
     * Called when the retry button is tapped.
     */
    public interface OnRefreshClickListener {
        void onRefreshClick();
    }

    private int refreshImageId;
    private CharSequence refreshText;
    private CharSequence refreshBtnText;
    private boolean refreshBtnShown;
    private OnRefreshClickListener refreshClickListener;
    private ImageView imageView;
    private TextView textView;
    private Button refreshButton;

    public RefreshNotifyView(Context context) {
        super(context);
        initView();
    }

    public RefreshNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setRefreshImage(int drawableId) {
        this.refreshImageId = drawableId;
        if (imageView != null) {
            imageView.setImageResource(drawableId);
        }
    }

    public void setRefreshText(int stringId) {
        setRefreshText(getContext().getText(stringId));
    }

    public void setRefreshText(CharSequence text) {
        this.refreshText = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setRefreshBtnText(int stringId) {
        setRefreshBtnText(getContext().getText(stringId));
    }

    public void setRefreshBtnText(CharSequence text) {
        this.refreshBtnText = text;
        if (refreshButton != null) {
            refreshButton.setText(text);
        }
    }

    public void showRefreshBtn() {
        this.refreshBtnShown = true;
        if (refreshButton != null) {
            refreshButton.setVisibility(VISIBLE);
        }
    }

    public void setOnRefreshClick(OnRefreshClickListener listener) {
        this.refreshClickListener = listener;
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
        textView.setText(refreshText);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refreshButton = new Button(getContext());
        refreshButton.setText(refreshBtnText);
        refreshButton.setVisibility(refreshBtnShown ? VISIBLE : GONE);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshClickListener != null) {
                    refreshClickListener.onRefreshClick();
                }
            }
        });
        addView(refreshButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
