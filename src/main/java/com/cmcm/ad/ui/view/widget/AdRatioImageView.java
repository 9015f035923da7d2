/*
 * Image view whose height is derived from its width and an attribute ratio, with an optional
 * border stroked over the image. The constructor reads the ratio, border width and border color
 * and builds the border paint only for a positive width; onMeasure then forces the height, and
 * onDraw adds the border after the image.
 */
package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.ad.R;

public class AdRatioImageView extends ImageView {

	private final float ratio;
    private final int borderColor;
    private final int borderWidth;
    private Paint borderPaint;
    
	
	public AdRatioImageView(Context context) {
		this(context, null);
	}

	public AdRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdImageRatioLayout);
		// Ratio is width divided by height; the default 2.0 turns a 300px width into a 150px
		// height.
		ratio = ta.getFloat(R.styleable.AdImageRatioLayout_ad_ratio, 2.0f);
        borderWidth = ta.getDimensionPixelSize(R.styleable.AdImageRatioLayout_ad_border_width, 0);
        borderColor = ta.getColor(R.styleable.AdImageRatioLayout_ad_border_color, Color.WHITE);
        if (borderWidth > 0) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }
		ta.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A ratio of zero or less keeps the parent's height spec; otherwise the height is forced
		// exactly to width / ratio.
		super.onMeasure(widthMeasureSpec, ratio > 0 ? View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) / ratio), View.MeasureSpec.EXACTLY) : heightMeasureSpec);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        // An exception while drawing the image is only printed, so the border below is still
        // drawn.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (null != getDrawable()) {
            if (borderWidth > 0) {
                // A stroke is centered on its path, so insetting by half the width keeps all of it
                // inside the view; for example, width 4 gives offset 2.
                int offset = borderWidth / 2;
                canvas.drawRect(offset, offset, getWidth() - offset, getHeight() - offset, borderPaint);
            }
        }
    }
}
