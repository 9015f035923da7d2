/*
 * Builds a signed WebSocket connection description: setters fill a SocketInfoModel, a
 * PostDataModel and an optional ExtraDataModel, and buildSocketInfo stamps time and a random
 * nonce, attaches the models and signs them. The signature is the SHA-1 hex digest of timestamp,
 * nonce and the post-data JSON concatenated in that order. Extra data is attached only when
 * setExtraEnabled(true) was called, and it is never part of the signed string.
 */
package com.melratec.game.main.game.socket.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melratec.game.main.game.model.ExtraDataModel;
import com.melratec.game.main.game.model.PlayerModel;
import com.melratec.game.main.game.model.PostDataModel;
import com.melratec.game.main.game.model.SocketInfoModel;
import com.drarivik.log.AppLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 组装带签名的Socket请求数据
 */
public final class SignedSocketRequest extends SocketRequest {

    private SocketInfoModel socketInfo;
    private PostDataModel postData;
    private ExtraDataModel extraData;
    /**
     * Starts false, so extra data stays out of the built model unless it is enabled explicitly.
     */
    private boolean extraEnabled;

    public SignedSocketRequest() {
        this.socketInfo = new SocketInfoModel();
        this.postData = new PostDataModel();
        this.extraData = new ExtraDataModel();
        this.extraEnabled = false;
    }

    @Override
    public final void setWebsocketDomain(String websocketDomain) {
        socketInfo.setWebsocketdomain(websocketDomain);
    }

    @Override
    public final void setPort(String port) {
        socketInfo.setPort(port);
    }

    @Override
    public final void setGameId(String gameId) {
        postData.setGameid(gameId);
    }

    @Override
    public final void setRoomId(String roomId) {
        postData.setRoomid(roomId);
    }

    @Override
    public final void setSelfPlayer(PlayerModel self) {
        postData.setPlayer(self);
    }

    @Override
    public final void setExtraPlayer(PlayerModel player) {
        extraData.setPlayer(player);
    }

    @Override
    public final void setExtraEnabled(boolean enabled) {
        extraEnabled = enabled;
    }

    @Override
    public final void setAiLevel(int level) {
        extraData.setAiLv(level);
    }

    @Override
    public final SocketInfoModel buildSocketInfo() {
        // 时间戳
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 随机字符串
        final String nonstr = UUID.randomUUID().toString().replaceAll("-","");
        socketInfo.setTimestamp(timestamp);
        socketInfo.setNonstr(nonstr);
        // Set before serialization so the channel id is included in the signed JSON.
        postData.setChannelid("guangzhou1");
        socketInfo.setPost_data(postData);
        if (extraEnabled) {
            socketInfo.setExtraData(extraData);
        }
        // 内部数据
        final String data;
        final PostDataModel postDataModel = postData;
        final String dataJson;
        if (postDataModel == null) {
            dataJson = null;
        } else {
            dataJson = new Gson().toJson(postDataModel);
        }
        data = dataJson;

        // For example, timestamp T, nonce N and JSON {"roomid":"r1"} give the string T N
        // {"roomid":"r1"} joined with no separators; empty JSON contributes nothing.
        String value = timestamp +
                nonstr + ((!TextUtils.isEmpty(data)) ? data : "");

        if (AppLog.isDebug()) {
            new StringBuilder("getSignStr-->").append(value);
        }
        String hash = computeHash("SHA-1", value);
        AppLog.isDebug();
        // Each call produces a new timestamp, nonce and sign, and it overwrites the same
        // socketInfo instance.
        socketInfo.setSign(hash);
        return socketInfo;
    }

    // 计算摘要并转为十六进制字符串
    private static String computeHash(String algorithm, String input) {
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // getBytes uses the platform default charset, so the digest depends on that encoding for
        // non-ASCII data.
        digest.update(input.getBytes());
        byte[] bytes = digest.digest();
        StringBuilder buffer = new StringBuilder();
        for (byte b : bytes) {
            // Writes the high nibble, then the low nibble, each as one lowercase hex digit, so
            // byte 0x0A becomes "0a" and a 20-byte SHA-1 digest becomes 40 characters.
            buffer.append(Integer.toHexString((b >> 4) & 0xF));
            buffer.append(Integer.toHexString((b) & 0xF));
        }
        return buffer.toString();
    }
}
