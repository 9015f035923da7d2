/*
 * A single tab of the bottom bar, made of an icon and a text label inflated from a layout. select
 * and deselect change the label's alpha through setProgress and swap the tab's background.
 */
package com.melratec.game;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melratec.game.cn.R;

public class MainTabItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView descriptionView;

    private Context context;
    private View contentView;

    public MainTabItemView(Context context) {
        this(context, null);
    }

    public MainTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.main_tab_item_view, this);
        descriptionView = (TextView) contentView.findViewById(R.id.main_tab_item_des_tv);
        iconView = (ImageView) contentView.findViewById(R.id.tab_iv);
    }

    /**
     * Alpha runs linearly from 102 at progress 0 to 255 at progress 1. For example, 0.5 gives 102
     * + 76.5 = 178.5, which the cast truncates to 178. The text stays white and only its opacity
     * changes.
     */
    public void setProgress(float progress) {
        int textAlpha = (int) (102 + 153 * progress);
        int textColor = Color.argb(textAlpha, 255, 255, 255);
        descriptionView.setTextColor(textColor);
    }

    public void setData(String text) {
        descriptionView.setText(text);
    }

    /**
     * The icon is applied as the ImageView's background, not as its image source.
     */
    public void setIcon(int iconRes) {
        iconView.setBackgroundResource(iconRes);
    }

    public final void deselect(){
        setProgress(0.0f);
        // The unselected background colour comes from the cocos2dx library's R class rather than
        // this app's R.
        contentView.setBackgroundColor(context.getResources().getColor(org.cocos2dx.lib.R.color.qugame_main_tab_bg));
    }

    public final void select(){
        setProgress(1.0f);
        contentView.setBackgroundResource(R.drawable.main_bottom_tab_selected_bg);
    }
}
