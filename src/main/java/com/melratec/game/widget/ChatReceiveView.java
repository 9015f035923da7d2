/*
 * Chat bubble for received text. The constructors chain to the three-argument one, which inflates
 * chat_receive_view into this RelativeLayout and keeps its text view. setmReceiveText then
 * replaces whatever text is shown.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melratec.game.cn.R;

public class ChatReceiveView extends RelativeLayout{

    TextView textView;

    public ChatReceiveView(Context context) {
        this(context, null);
    }

    public ChatReceiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatReceiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.chat_receive_view, this, true);
        textView = (TextView) findViewById(R.id.chat_text_content_view);
    }

    public void setmReceiveText(String mReceiveText) {
        textView.setText(mReceiveText);
    }
}
