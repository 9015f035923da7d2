/*
 * A FrameLayout that places its own children between a LightView layer behind and a DotLoadingView
 * star layer in front. Attributes supply the two drawables, two speeds and a star position, with
 * bundled drawables as fallback. Both layers are added on the first measure rather than in the
 * constructor, so children inflated from XML already exist when the light goes in at index 0 and
 * the stars at the end. setOnClickTarget depends on that ordering to reach only the children in
 * between.
 */
package com.zenvovik.logic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.syrevan.com.zenvovik.R;
import com.drarivik.log.AppLog;

/**
 * <p> 带有光芒和星星效果的控件</p>
 */
public class LightStarView extends FrameLayout {
    /**
     * 属性
     */
    private int           lightSpeed;
    private int           starSpeed;
    private Drawable      lightDrawable;
    private Drawable      starDrawable;
    private int           starPosition;
    private boolean lightAdded;
    private boolean starAdded;

    public LightStarView(Context context) {
        this(context, null);
    }

    public LightStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        /** 属性设置 */
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LightStarView);
        try {
            // The defaults 20000 and 1000 are passed unchanged to the layer views. If a read
            // throws, the error is logged and later fields keep Java defaults; null drawables are
            // replaced below.
            lightSpeed = ta.getInteger(R.styleable.LightStarView_light_speed, 20000);
            starSpeed = ta.getInteger(R.styleable.LightStarView_star_speed, 1000);
            lightDrawable = ta.getDrawable(R.styleable.LightStarView_light_src);
            starDrawable = ta.getDrawable(R.styleable.LightStarView_star_src);
            starPosition = ta.getInteger(R.styleable.LightStarView_star_position, 0);
        } catch (Exception e) {
            AppLog.debug(getClass().getSimpleName(), "error:" + e.getMessage());
        } finally {
            ta.recycle();
        }

        if (lightDrawable == null) {
            lightDrawable = context.getResources().getDrawable(R.drawable.award_dialog_light);
        }

        if (starDrawable == null) {
            starDrawable = context.getResources().getDrawable(R.drawable.box_dialog_star);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The flags make each addition happen once, although onMeasure runs on every layout pass.
        // Adding children here works because the super call afterwards measures the updated child
        // list.
        if (!lightAdded) {
            lightAdded = true;
            /** 创建光芒图 */
            LightView ivLight = new LightView(getContext(), lightDrawable, lightSpeed);
            LayoutParams lightParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lightParams.gravity = Gravity.CENTER;
            addView(ivLight, 0, lightParams);
        }

        if (!starAdded) {
            starAdded = true;
            /** 创建星星组 */
            DotLoadingView loading = new DotLoadingView(getContext(), starDrawable, starSpeed, starPosition);
            LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            loadingParams.gravity = Gravity.CENTER;
            // Using getChildCount() as the index appends the stars, keeping them above the light
            // and above every XML child.
            addView(loading, getChildCount(), loadingParams);
        }

        /** 设置大小 */
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 为光芒与星星之间的子控件添加点击事件
     *
     * @param listener 点击监听
     */
    public void setOnClickTarget(OnClickListener listener) {
        // Skips index 0 (light) and the last child (stars), each only once the first measure has
        // added it. Before that, every child is a real one.
        for (int i = lightAdded ? 1 : 0; i < getChildCount() - (starAdded ? 1 : 0); i++) {
            // With two XML children, the count after the first measure is 4, so i runs over 1 and
            // 2.
            getChildAt(i).setOnClickListener(listener);
        }
    }
}
