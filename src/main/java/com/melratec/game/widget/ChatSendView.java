/*
 * Chat bubble for sent text. The constructors chain to the three-argument one, which inflates
 * chat_send_view and caps the text width. setSendText replaces the shown text.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;

public class ChatSendView extends RelativeLayout {

    TextView textView;

    public ChatSendView(Context context) {
        this(context, null);
    }

    public ChatSendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.chat_send_view, this, true);
        textView = (TextView) findViewById(R.id.chat_text_content_view);

        int width = ScreenUtil.getScreenWidth();
        // Caps the text at 67.5% of the screen width so long messages wrap; a screen width of 1080
        // gives a limit of 729.
        textView.setMaxWidth((int) (width * 0.675));
    }

    public void setSendText(String sendText) {
        textView.setText(sendText);
    }
}
