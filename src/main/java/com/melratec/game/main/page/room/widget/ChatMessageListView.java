package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melratec.game.main.page.room.adapter.ChatMessageAdapter;
import com.melratec.game.main.page.room.model.ChatMessage;

/**
 * The chat list of the room page. ChatPage gives it its adapter and may add a header with a tip
 * line (layout_chat_head_tip).
 */
public class ChatMessageListView extends FrameLayout {
    public final Context context;
    public final ListView listView;
    public ChatMessageAdapter adapter;
    public View headerView;
    public RelativeLayout headerTipLayout;
    public TextView headerTipText;
    private Runnable onTouchRunnable;

    public ChatMessageListView(Context context) {
        this(context, null);
    }

    public ChatMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && onTouchRunnable != null) {
                    onTouchRunnable.run();
                }
                return false;
            }
        });
    }

    public void addMessage(ChatMessage message) {
        if (adapter != null) {
            adapter.addMessage(message);
        }
    }

    public void setHeaderTipContent(String text) {
        if (headerTipText != null) {
            headerTipText.setText(text);
        }
    }

    public void setOnTouchRunnable(Runnable runnable) {
        this.onTouchRunnable = runnable;
    }
}
