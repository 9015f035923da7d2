package com.melratec.game.main.page.room.widget;

/**
 * A text emoji (one character).
 */
public final class EmojiTextItem extends EmojiItem {
    public final String text;

    public EmojiTextItem(String text) {
        this.text = text;
    }
}
