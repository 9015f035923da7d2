/*
 * Displays a caller-built content view in a dialog with a transparent window background, closes on
 * its quit_btn or an outside tap, and sizes the content from the screen width. The view is given
 * in the constructor and attached in onCreate, where the close button is found inside it, so the
 * view must contain quit_btn.
 */
package com.melratec.game.main.page.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;

public final class DescriptionDialog extends Dialog
        implements View.OnClickListener {

    private ImageView closeButton;
    private View contentView;

    public DescriptionDialog(Context context, View view) {
        super(context);
        contentView = view;
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        // A ColorDrawable of 0 is fully transparent, so only the content view's own background
        // shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        closeButton = (ImageView) contentView.findViewById(R.id.quit_btn);
        closeButton.setOnClickListener(this);

        //设置宽高
        int screenWidth = ScreenUtil.getScreenWidth();
        // The dialog places content in a FrameLayout, so after setContentView the params are
        // FrameLayout.LayoutParams and this cast holds.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // Example: a 1080-pixel screen gives width 945, height (int)(945 * 1.677) = 1584, and side
        // margins (int)(1080 * 0.063) = 68 each.
        lp.width = (int) (screenWidth * 0.875);
        lp.height = (int) (lp.width * 1.677);

        //设置左右margin
        lp.leftMargin = lp.rightMargin = (int) (screenWidth * 0.063);
    }

    public final void onClick(View v) {
        if (v.getId() == R.id.quit_btn) {
            dismiss();
        }
    }
}
