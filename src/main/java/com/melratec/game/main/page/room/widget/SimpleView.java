package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.model.TextContent;

/**
 * A text message row.
 */
public final class SimpleView extends ItemView {
    private final TextView textView;

    public SimpleView(Context context, ChatMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#333333"));
        bubble.addView(textView);
    }

    @Override
    public void refresh(ChatMessage message) {
        Object content = message.getContent();
        textView.setText(content instanceof TextContent ? ((TextContent) content).text : "");
    }
}
