package com.melratec.game.main.page.room.widget;

/**
 * An emoji tapped in the emoji panel of a ChatInputMenu is sent.
 */
public final class ChatInputMenu$4 implements ChatEmojiMenu.EmojiClickListener {
    final ChatInputMenu menu;

    public ChatInputMenu$4(ChatInputMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onEmojiClick(EmojiItem item) {
        if (menu.chatInputListener != null) {
            menu.chatInputListener.onSendEmoji(item);
        }
    }
}
