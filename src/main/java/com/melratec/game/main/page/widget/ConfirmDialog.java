/*
 * Two-button confirmation dialog whose texts and callbacks are given through public fields.
 * onCreate reads those fields once, so they must be set before the dialog is first shown. A null
 * text keeps the layout's default, and a null listener leaves its button doing nothing. Neither
 * button closes the dialog by itself, while an outside tap cancels it.
 */
package com.melratec.game.main.page.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melratec.game.cn.R;

public final class ConfirmDialog extends Dialog {

    public String title;
    public String message;
    public OnYesListener yesListener;
    public OnNoListener noListener;
    public String yesText;
    public String noText;
    private Button yesButton;
    private Button noButton;
    private TextView titleView;
    private TextView messageView;

    public ConfirmDialog(Context context) {
        // Applies the MyDialog style here; the views are inflated later, in onCreate.
        super(context, R.style.MyDialog);
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        setCanceledOnTouchOutside(true);
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);
        // The title and message ids come from the org.cocos2dx.lib resource class, not from the
        // app's R, so dialog_layout must use those ids or the lookups return null.
        titleView = (TextView) findViewById(org.cocos2dx.lib.R.id.title);
        messageView = (TextView) findViewById(org.cocos2dx.lib.R.id.message);
        if (title != null) {
            titleView.setText(title);
        }
        if (message != null) {
            messageView.setText(message);
        }
        if (yesText != null) {
            yesButton.setText(yesText);
        }

        if (noText != null) {
            noButton.setText(noText);
        }
        // The click handlers only forward to the listeners; a listener that wants the dialog
        // closed has to call dismiss itself.
        yesButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (yesListener != null) {
                    yesListener.onYes();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (noListener != null) {
                    noListener.onNo();
                }
            }
        });
    }

    public interface OnNoListener {
        void onNo();
    }

    public interface OnYesListener {
        void onYes();
    }
}
