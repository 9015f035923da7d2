package com.melratec.game.main.page.room.model;

/**
 * An emoji message: the emoji id (1 to 4), its type and status (1 sent, 2 received).
 */
public final class ChatMessageInfo {
    public final int emojiId;
    private int type;
    private int status;

    public ChatMessageInfo(int emojiId) {
        this.emojiId = emojiId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
