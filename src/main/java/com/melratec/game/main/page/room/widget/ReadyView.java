package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.model.ChatMessageInfo;

/**
 * An emoji message row (ids 1 to 4: tears of joy, heart eyes, angry, cry).
 */
public final class ReadyView extends ItemView {
    private static final int[] EMOJI = {R.drawable.ic_melratec_emoji_tears_of_joy,
            R.drawable.ic_melratec_emoji_heart_eyes, R.drawable.ic_melratec_emoji_angry,
            R.drawable.ic_melratec_emoji_cry};
    private final ImageView emojiView;

    public ReadyView(Context context, ChatMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        emojiView = new ImageView(context);
        bubble.addView(emojiView, new LinearLayout.LayoutParams(dp(56), dp(56)));
    }

    @Override
    public void refresh(ChatMessage message) {
        Object content = message.getContent();
        int id = content instanceof ChatMessageInfo ? ((ChatMessageInfo) content).emojiId : 0;
        if (id >= 1 && id <= EMOJI.length) {
            emojiView.setImageResource(EMOJI[id - 1]);
        } else {
            emojiView.setImageDrawable(null);
        }
    }
}
