package com.melratec.game.main.page.main;

/**
 * Posted on the game event bus when a game hands control back to the main page.
 */
public final class MainPageEvent {
}
