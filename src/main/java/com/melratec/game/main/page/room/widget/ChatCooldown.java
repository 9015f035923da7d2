package com.melratec.game.main.page.room.widget;

import android.app.Activity;

/**
 * The 5-second pause after an emoji or invite is echoed in the chat: while cooling, a new one is
 * sent to the room but not echoed again. ChatPage ends it 5 s after it starts.
 */
public final class ChatCooldown {
    private static final ChatCooldown INSTANCE = new ChatCooldown();
    private boolean cooling;

    private ChatCooldown() {
    }

    public static ChatCooldown getInstance() {
        return INSTANCE;
    }

    public boolean isCooling() {
        return cooling;
    }

    public void startCooling(Activity activity, int id) {
        cooling = true;
    }

    public void endCooling(Activity activity) {
        cooling = false;
    }
}
