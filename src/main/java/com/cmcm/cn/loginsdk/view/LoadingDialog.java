/*
 * A ProgressDialog with its own layout: a spinning image and an optional caption taken from the
 * message field, sized to 122×92 dp. onCreate reads the caption once, so it must be set before the
 * dialog is first shown. setTitle(int) stores the resolved string into that field rather than
 * setting a window title.
 */
package com.cmcm.cn.loginsdk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.cmcm.cn.loginsdk.util.DisplayUtil;

public final class LoadingDialog extends ProgressDialog {
    protected TextView messageView;
    String message;

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog_style);
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_loading, null);
        this.messageView = (TextView) inflate.findViewById(R.id.loading_helper_content);
        if (TextUtils.isEmpty(this.message)) {
            this.messageView.setVisibility(View.GONE);
        } else {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(this.message);
        }
        ImageView imageView = (ImageView) inflate.findViewById(R.id.img_loading);
        // Turns from 0 to 359 degrees about the image's own centre, with mode 1 and pivots of 0.5.
        // Each turn takes 1500 ms at a linear rate, and a repeat count of -1 loops it forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0f, 1, 0.5f, 1, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.setDrawingCacheEnabled(true);
        imageView.startAnimation(rotateAnimation);
        Context context = getContext();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Converts both fixed dp sizes with DisplayUtil, so the box keeps the same physical size
        // across screen densities.
        setContentView(inflate, new LinearLayout.LayoutParams(DisplayUtil.dpToPx(122.0f), DisplayUtil.dpToPx(92.0f)));
    }

    public final void setTitle(int resId) {
        this.message = getContext().getResources().getString(resId);
    }
}
