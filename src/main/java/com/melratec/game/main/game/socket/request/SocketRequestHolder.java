/*
 * Wraps one SocketRequest so it can be passed around and replaced as a reference.
 */
package com.melratec.game.main.game.socket.request;

/**
 * 持有一个Socket请求
 */
public final class SocketRequestHolder {

    public SocketRequest request = null;

    public SocketRequestHolder(SocketRequest request) {
        this.request = request;
    }
}
