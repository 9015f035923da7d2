/*
 * Chat bubble for a sent image. Every constructor ends in the three-argument one, which inflates
 * chat_send_img_view into this RelativeLayout and keeps its image view in contentView for package
 * code to fill.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melratec.game.cn.R;

public class ChatSendImageView extends RelativeLayout {

    ImageView contentView;

    public ChatSendImageView(Context context) {
        this(context, null);
    }

    public ChatSendImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSendImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.chat_send_img_view, this, true);
        contentView = (ImageView) findViewById(R.id.chat_img_content_view);
    }

}
