/*
 * Abstract builder for socket connection data: callers set the server, game, room, players and AI
 * level, then call buildSocketInfo to get the finished model.
 */
package com.melratec.game.main.game.socket.request;

import com.melratec.game.main.game.model.PlayerModel;
import com.melratec.game.main.game.model.SocketInfoModel;

/**
 * Socket请求类型(组合)
 */
public abstract class SocketRequest {

    /**
     * Meant to be called after the setters, since it assembles the model from whatever values they
     * have stored.
     */
    public abstract SocketInfoModel buildSocketInfo();

    /**
     * 设置服务器域名
     */
    public abstract void setWebsocketDomain(String websocketDomain);

    /**
     * 设置服务器端口
     */
    public abstract void setPort(String port);

    /**
     * 设置游戏id
     */
    public abstract void setGameId(String gameId);

    /**
     * 设置房间id
     */
    public abstract void setRoomId(String roomId);

    /**
     * 设置自己
     */
    public abstract void setSelfPlayer(PlayerModel self);

    /**
     * 设置对手
     */
    public abstract void setExtraPlayer(PlayerModel player);

    /**
     * 是否设置对手
     */
    public abstract void setExtraEnabled(boolean enabled);

    /**
     * 设置AI难度
     */
    public abstract void setAiLevel(int level);
}
