/*
 * Dialog built on BaseDialog that shows the dialog_game_pk_description layout with a quit button
 * that dismisses it. BaseDialog asks this class for its content through setupContent and for its
 * size through getDialogWidth and getDialogHeight. Height is derived from the width field that
 * getDialogWidth stores, so it reads 0 unless getDialogWidth ran first.
 */
package com.melratec.game.main.page.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.syrevan.com.zenvovik.widget.BaseDialog;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;

public final class GamePkDialog extends BaseDialog {
    private View contentView;
    private int width;
    private final Context context;

    public GamePkDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void setupContent() {
        contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_game_pk_description, null, false);
        contentView.findViewById(R.id.quit_btn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
    }

    @Override
    public final int getDialogWidth() {
        // Storing the width here feeds getDialogHeight; example: a 720-pixel screen gives
        // (int)(720 * 0.875) = 630, then height (int)(630 * 1.677) = 1056.
        return width = (int) (ScreenUtil.getScreenWidth() * 0.875);
    }

    @Override
    public final int getDialogHeight() {
        return (int) (width * 1.677);
    }
}
