/*
 * Base Screen that only stores the next link Router writes during navigation.
 */
package com.melratec.game.main.router;

public class ScreenHolder implements Screen {
    Screen next;

    @Override public final Screen getNext() {
        return next;
    }

    @Override public final void setNext(Screen next) {
        this.next = next;
    }
}
