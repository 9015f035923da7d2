package com.melratec.game.main.page.room.model;

/**
 * A text chat message.
 */
public final class TextContent {
    public String text;
}
