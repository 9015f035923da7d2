package com.melratec.game.main.game.socket.info;

import com.melratec.game.main.game.model.PlayerModel;
import com.melratec.game.main.game.model.SocketInfoModel;

public abstract class GameInfoBuilder {
    /**
     * 设置websocket地址
     * @param websocketdomain
     */
    public abstract void setWebsocketDomain(String websocketdomain);

    /**
     * 设置端口
     * @param port
     */
    public abstract void setPort(String port);

    /**
     * 设置游戏id
     * @param gameId
     */
    public abstract void setGameId(String gameId);

    /**
     * 设置房间id
     * @param roomId
     */
    public abstract void setRoomId(String roomId);

    /**
     * 设置玩家信息
     * @param player
     */
    public abstract void setPlayer(PlayerModel player);

    /**
     * 设置匹配的玩家信息
     * @param matchInfo
     */
    public abstract void setAiPlayer(PlayerModel matchInfo);

    /**
     * 设置额外信息
     * @param isEnabled
     */
    public abstract void setExtraDataEnabled(boolean isEnabled);

    /**
     * 设置ai难度
     * @param aiLevel
     */
    public abstract void setAiLevel(int aiLevel);

    /**
     * 构建SocketInfoModel对象
     */
    public abstract SocketInfoModel buildSocketInfo();
}
