package com.melratec.game.main.page.room.widget;

import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.room.GameListAdapter;

/**
 * A game picked in the game panel of a ChatInputMenu is sent as an invite.
 */
public final class ChatInputMenu$3 implements GameListAdapter.OnGameClickListener {
    final ChatInputMenu menu;

    public ChatInputMenu$3(ChatInputMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onGameSelected(GameBean gameBean) {
        menu.collapseMenus();
        if (menu.chatInputListener != null) {
            menu.chatInputListener.onSendGame(gameBean);
        }
    }
}
