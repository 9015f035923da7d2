package com.melratec.game.main.page.room.widget;

/**
 * The text bar's listener of a ChatInputMenu: sends text and toggles the emoji and game panels.
 */
public final class ChatInputMenu$1 implements EaseChatPrimaryMenu.ChatPrimaryMenuListener {
    final ChatInputMenu menu;

    public ChatInputMenu$1(ChatInputMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onSendBtnClicked(String content) {
        if (menu.chatInputListener != null) {
            menu.chatInputListener.onSendText(content);
        }
    }

    @Override
    public void onToggleEmojiClicked() {
        menu.togglePanel(menu.emojiMenuContainer);
    }

    @Override
    public void onToggleGameClicked() {
        menu.togglePanel(menu.gameMenuContainer);
    }
}
