package com.melratec.game.main.page.room.widget;

/**
 * One entry of an emoji panel.
 */
public class EmojiItem {
}
