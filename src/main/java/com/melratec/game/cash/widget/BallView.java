/*
 * An ImageView whose lit state is kept in highLight and shown as one of two drawables.
 */
package com.melratec.game.cash.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melratec.game.cn.R;

public class BallView extends ImageView {

    boolean highLight;

    public BallView(Context context) {
        super(context);
    }

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overloads the int setter: it records the flag that CashEnergyContainer reads on a tap, then
     * swaps the image.
     */
    public void setImageResource(boolean checked) {
        this.highLight = checked;
        super.setImageResource(checked ? R.drawable.melratec_cash_high_light : R.drawable.melratec_cn_game_coinlight);
    }

    /**
     * Changes only the flag; the shown image stays as it was.
     */
    public void setChecked(boolean checked) {
        this.highLight = checked;
    }
}
