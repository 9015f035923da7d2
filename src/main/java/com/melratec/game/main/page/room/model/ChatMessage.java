package com.melratec.game.main.page.room.model;

/**
 * One row of the room chat. Types: 1 emoji ("ready" info, content ChatMessageInfo), 2 game invite
 * (GameInviteContent), 3 text (TextContent). A message is identified by its timestamp on both
 * sides of the room; id carries the same value once the message is listed.
 */
public final class ChatMessage {
    public long timestamp;
    public long id;
    private final int type;
    private final Object content;
    private final boolean outgoing;

    private ChatMessage(int type, Object content, boolean outgoing) {
        this.type = type;
        this.content = content;
        this.outgoing = outgoing;
        this.timestamp = System.currentTimeMillis();
        this.id = timestamp;
    }

    /**
     * A message received from the room.
     */
    public static ChatMessage create(int type, Object content) {
        return createIncoming(type, content);
    }

    public static ChatMessage createIncoming(int type, Object content) {
        return new ChatMessage(type, content, false);
    }

    public static ChatMessage createOutgoing(int type, Object content) {
        return new ChatMessage(type, content, true);
    }

    public int getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }

    public boolean isOutgoing() {
        return outgoing;
    }
}
