/*
 * Collects connection, post and extra data into three models. buildSocketInfo then stamps a
 * timestamp and nonce, attaches the post data, adds the extra data only when enabled, and signs
 * the result. The setters may be called in any order before building. The models are reused, so a
 * second build overwrites the timestamp, nonce and sign of the same SocketInfoModel.
 */
package com.melratec.game.main.game.socket.info;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melratec.game.main.game.model.ExtraDataModel;
import com.melratec.game.main.game.model.PlayerModel;
import com.melratec.game.main.game.model.PostDataModel;
import com.melratec.game.main.game.model.SocketInfoModel;
import com.drarivik.log.AppLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class GameInfoFactory extends GameInfoBuilder {

    private SocketInfoModel socketInfo = new SocketInfoModel();
    private PostDataModel postData = new PostDataModel();
    private ExtraDataModel extraData = new ExtraDataModel();

    /**
     * Off by default, so the AI player and level stay out of the socket info unless enabled.
     */
    private boolean isExtraDataEnabled = false;

    @Override
    public final void setWebsocketDomain(String websocketdomain) {
        socketInfo.setWebsocketdomain(websocketdomain);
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
    public final void setPlayer(PlayerModel player) {
        postData.setPlayer(player);
    }

    @Override
    public final void setAiPlayer(PlayerModel matchInfo) {
        extraData.setPlayer(matchInfo);
    }

    @Override
    public final void setExtraDataEnabled(boolean isEnabled) {
        this.isExtraDataEnabled = isEnabled;
    }

    @Override
    public final void setAiLevel(int aiLevel) {
        extraData.setAiLv(aiLevel);
    }

    /**
     * 签名 = SHA-1(时间戳 + 随机串 + postData的json)
     */
    @Override
    public final SocketInfoModel buildSocketInfo() {
        // Seconds, not milliseconds: 12345678 ms gives "12345". The same string goes into the
        // model and into the signature, so the two match.
        String millis = String.valueOf(System.currentTimeMillis()/1000);
        // A UUID without dashes, 32 hex characters, used as the nonce.
        String nonStr = UUID.randomUUID().toString().replaceAll("-", "");
        socketInfo.setTimestamp(millis);
        socketInfo.setNonstr(nonStr);


        //设置postData
        postData.setChannelid("guangzhou1");
        socketInfo.setPost_data(postData);

        if (isExtraDataEnabled) {
            // Extra data is attached but is not part of the signed string.
            socketInfo.setExtraData(extraData);
        }

        String postJson = null;
        if (postData != null) {
            postJson = new Gson().toJson(postData);
        }

        // The signed text is seconds, nonce and post JSON joined with no separators.
        StringBuilder signStr = new StringBuilder();
        signStr.append(millis);
        signStr.append(nonStr);
        if (!TextUtils.isEmpty(postJson)) {
            signStr.append(postJson);
        }

        if (AppLog.isDebugEnabled()) {
            Log.d("GameInfoFactory", "getSignStr-->" + signStr.toString());
        }

        // Null if SHA-1 is unavailable, and the sign is then set to null.
        String sign = hash("SHA-1", signStr.toString());
        if (AppLog.isDebugEnabled()) {
            Log.d("GameInfoFactory", "sign-->" + sign);
        }

        socketInfo.setSign(sign);
        return socketInfo;
    }

    /**
     * Digests str's bytes in the platform default charset and writes each byte as two lowercase
     * hex digits, high nibble first. Because each nibble is written separately, leading zeros are
     * kept: 0x0A becomes "0a", and a 20-byte SHA-1 digest gives 40 characters. Returns null when
     * the algorithm is unknown.
     */
    private static String hash(String algorithm, String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        md.update(str.getBytes());
        byte[] sha = md.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte aSha : sha) {
            // Masking with 0x0f drops the sign extension, so byte -1 gives "f" and then "f".
            hexString.append(Integer.toHexString((aSha >> 4) & 0x0f));
            hexString.append(Integer.toHexString((aSha >> 0) & 0x0f));
        }
        return hexString.toString();
    }

}
