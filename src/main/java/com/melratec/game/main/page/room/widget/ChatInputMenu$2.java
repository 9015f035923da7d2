package com.melratec.game.main.page.room.widget;

/**
 * Page changes of the game panel of a ChatInputMenu; the game panel is one page, so nothing is
 * shown for them.
 */
public final class ChatInputMenu$2 implements PagerMenu.PageChangeListener {
    final ChatInputMenu menu;

    public ChatInputMenu$2(ChatInputMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }
}
