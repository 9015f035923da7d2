package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melratec.game.cn.R;

/**
 * The text bar of the chat input: a text box, the emoji and game panel toggles and the send
 * button.
 */
public class EaseChatPrimaryMenu extends LinearLayout {
    public interface ChatPrimaryMenuListener {
        void onSendBtnClicked(String content);

        void onToggleEmojiClicked();

        void onToggleGameClicked();
    }

    private final EditText editText;
    private ChatPrimaryMenuListener listener;

    public EaseChatPrimaryMenu(Context context) {
        this(context, null);
    }

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        ImageView gameToggle = new ImageView(context);
        gameToggle.setImageResource(R.drawable.ic_melratec_pic_personal_guest);
        addView(gameToggle, new LayoutParams(size, size));
        editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ImageView emojiToggle = new ImageView(context);
        emojiToggle.setImageResource(R.drawable.emoji_tab_icon_a);
        addView(emojiToggle, new LayoutParams(size, size));
        Button send = new Button(context);
        send.setText(R.string.qu_battle_room_send_message);
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        gameToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleGameClicked();
                }
            }
        });
        emojiToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleEmojiClicked();
                }
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (listener != null && !TextUtils.isEmpty(text.trim())) {
                    editText.setText("");
                    listener.onSendBtnClicked(text);
                }
            }
        });
    }

    public void setChatPrimaryMenuListener(ChatPrimaryMenuListener listener) {
        this.listener = listener;
    }
}
