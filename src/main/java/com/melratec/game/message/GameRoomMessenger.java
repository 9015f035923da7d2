/*
 * Turns each room action into a JSON envelope of the form {"msg_type": n, "msg_data": {...}} and
 * sends it over one shared OkHttp WebSocket. Every sender stamps the payload with the session uuid
 * from UserSession. All members are static and share roomSocket: the first send opens it, and a
 * close or failure clears it so the next send opens a new one. Replies on that socket are parsed
 * and passed to MainActivity on the main thread and to GamePlayingConnector. Errors while building
 * or sending are caught and logged, so callers never learn whether a message left.
 */
package com.melratec.game.message;

import app.sdk.ServerHosts;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melratec.game.MainActivity;

import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.game.playing.client.GamePlayingConnector;
import com.melratec.game.security.UserSession;
import com.drarivik.log.AppLog;

import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * Builds the game room messages.
 */
public final class GameRoomMessenger {

    /**
     * A copy-on-write list lets one thread iterate a snapshot while another adds, with no lock
     * needed.
     */
    private static CopyOnWriteArrayList<MessageBean> messageQueue = new CopyOnWriteArrayList();

    /**
     * Returns the live shared list, not a copy, so a caller's additions or removals are seen
     * everywhere.
     */
    public static CopyOnWriteArrayList<MessageBean> getMessageQueue(){
        return messageQueue ;
    }

    /**
     * Requests automatic room matching.
     */
    public static void matchRoomAuto(int gameId){
        AppLog.debug("##########", "matchRoomAuto");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // Auto matching uses type 2 with join_type 2 and the caller's gameId, unlike the
            // manual path's type 15, join_type 1 and gameid 0.
            intentJson.put("msg_type", 2);

            jsonObject.put("join_type", 2);
            jsonObject.put("gameid",gameId);
            jsonObject.put("uuid",UserSession.getInstance().getUuid());

            intentJson.put("msg_data", jsonObject);

            // sendMessage sits inside the try, so a failure to build the socket (for example an
            // invalid URL) is caught here too and only logged.
            sendMessage(intentJson.toString());

        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }


    /**
     * Requests manual room creation.
     */
    public static void createRoomManual(){
        // The empty code is what makes joinRoomManual create a room instead of joining one.
        joinRoomManual("");
    }

    /**
     * Requests a manual room: an empty code creates one, a friend's code joins that room.
     */
    public static void joinRoomManual(String roomCode){
        AppLog.debug("##########", "createRoomManul");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // Manual rooms use type 15 and join_type 1, with the room_code and gameid 0 rather
            // than a chosen game.
            intentJson.put("msg_type", 15);

            jsonObject.put("join_type", 1);
            jsonObject.put("room_code", roomCode);
            jsonObject.put("gameid", 0);
            jsonObject.put("uuid", UserSession.getInstance().getUuid());

            intentJson.put("msg_data", jsonObject);

            sendMessage(intentJson.toString());

        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Requests leaving the current room.
     */
    public static void leaveRoom(String gameId){
        AppLog.debug("##########", "leaveRoom");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 3);

            // Integer.valueOf throws NumberFormatException for null or non-numeric text such as
            // "abc". The catch below then logs it and nothing is sent.
            jsonObject.put("gameid", Integer.valueOf(gameId));
            jsonObject.put("uuid", UserSession.getInstance().getUuid());

            intentJson.put("msg_data", jsonObject);

            sendMessage(intentJson.toString());

        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Requests playing again.
     */
    public static void playAgain(){
        AppLog.debug("##########", "playAgain");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // Type 4 carries only the uuid. The confirmation that follows it is the separate type
            // 5 below.
            intentJson.put("msg_type", 4);

            jsonObject.put("uuid", UserSession.getInstance().getUuid());

            intentJson.put("msg_data", jsonObject);

            sendMessage(intentJson.toString());

        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Send Confirm Message for PlayAgain
     */
    public static void playAgainConfirm(){
        AppLog.debug("##########", "playAgainConfirm");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 5);
            jsonObject.put("uuid", UserSession.getInstance().getUuid());
            intentJson.put("msg_data", jsonObject);
            sendMessage(intentJson.toString());
        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Send emoji message to room.
     * @param emoji emoji id as number string
     */
    public static void sendEmoji(String emoji){
        AppLog.debug("##########", "sendEmoji");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 7);
            jsonObject.put("uuid", UserSession.getInstance().getUuid());
            // The id must parse as an int: "3" is sent as the number 3, while "" or "x" throws and
            // the emoji is not sent.
            jsonObject.put("emoji", Integer.parseInt(emoji));
            intentJson.put("msg_data", jsonObject);
            sendMessage(intentJson.toString());
        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }


    /**
     * Reports game over.
     */
    public static void sendGameOver(){
        AppLog.debug("##########", "sendGameOver");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 8);
            jsonObject.put("uuid", UserSession.getInstance().getUuid());
            intentJson.put("msg_data", jsonObject);
            sendMessage(intentJson.toString());
        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Back to room
     */
    public static void sendBackToRoom(String gameId){
        AppLog.debug("##########", "sendBackToRoom");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 17);
            jsonObject.put("uuid", UserSession.getInstance().getUuid());
            // gameid goes out as the string given, so "12" becomes "gameid":"12". leaveRoom, by
            // contrast, sends a number.
            jsonObject.put("gameid", gameId);
            intentJson.put("msg_data", jsonObject);
            sendMessage(intentJson.toString());
        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }


    /**
     * Send chat message.
     * @param content String
     * @param messageType String
     * @param time long
     */
    public static void sendChatMessage(String content, String messageType, long time){
        AppLog.debug("##########", "sendChatMessage");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // Chat text and chat emoji share type 6. The receiver tells them apart only by
            // message_type.
            intentJson.put("msg_type", 6);
            jsonObject.put("uuid",UserSession.getInstance().getUuid());
            jsonObject.put("message_type",messageType);
            jsonObject.put("message_content",content);
            jsonObject.put("timestamp",time);
            intentJson.put("msg_data", jsonObject);
            sendMessage(intentJson.toString());
        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Send game timestamp.
     * @param gameId int
     * @param timeStamp long
     */
    public static void sendGameTimestamp(int gameId, long timeStamp){
        AppLog.debug("##########", "sendChatMessage");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 12);
            jsonObject.put("uuid",UserSession.getInstance().getUuid());
            jsonObject.put("gameid",gameId);
            jsonObject.put("timestamp",timeStamp);
            intentJson.put("msg_data", jsonObject);
            sendMessage(intentJson.toString());
        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Send emoji as chat message
     * @param emojiId int
     * @param time long
     */
    public static void sendChatEmoji(int emojiId, long time){
        AppLog.debug("##########", "sendChatEmoji");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 6);
            jsonObject.put("uuid",UserSession.getInstance().getUuid());
            jsonObject.put("message_type", "type_emoji");
            // Here message_content is a JSON number, for example 5 rather than "5", unlike the
            // string content of sendChatMessage.
            jsonObject.put("message_content",emojiId);
            jsonObject.put("timestamp",time);
            intentJson.put("msg_data", jsonObject);
            sendMessage(intentJson.toString());
        } catch (Exception e) {
            AppLog.debug("##########","sendChatEmoji error:"+e.toString());
        }
    }


    /**
     * Leaves the manually matched room.
     */
    public static void leaveManualMatchRoom(){
        AppLog.debug("##########", "leaveRoomManualMatch");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // Type 16 carries only the uuid, with no gameid as leaveRoom's type 3 has.
            intentJson.put("msg_type", 16);
            jsonObject.put("uuid",UserSession.getInstance().getUuid());
            intentJson.put("msg_data", jsonObject);
            sendMessage(intentJson.toString());
        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Send game reply
     * @param replyType int
     * @param roomId String
     * @param gameId int
     * @param timeStamp long
     */
    public static void sendGameReply(int replyType, String roomId, int gameId, long timeStamp){
        AppLog.debug("##########", "sendChatMessage");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 13);

            // replyType is sent unchanged. roomId stays a JSON string while gameId is a number.
            jsonObject.put("game_reply_type",replyType);
            jsonObject.put("room_id",roomId);
            jsonObject.put("gameid",gameId);
            jsonObject.put("uuid",UserSession.getInstance().getUuid());
            jsonObject.put("timestamp",timeStamp);

            intentJson.put("msg_data", jsonObject);

            sendMessage(intentJson.toString());

        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * Send room status
     * @param roomId String
     * @param gameId int
     * @param timeStamp long
     */
    public static void sendRoomStatus(String roomId, int gameId, long timeStamp){
        AppLog.debug("##########", "sendChatMessage");
        JSONObject intentJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            intentJson.put("msg_type", 18);
            jsonObject.put("room_id",roomId);
            jsonObject.put("gameid",gameId);
            jsonObject.put("uuid",UserSession.getInstance().getUuid());
            jsonObject.put("timestamp",timeStamp);

            intentJson.put("msg_data", jsonObject);

            sendMessage(intentJson.toString());

        } catch (Exception e) {
            AppLog.debug("slog_zd",e.getMessage());
        }
    }

    /**
     * The room socket, opened on the first message and dropped when it closes or fails.
     */
    private static WebSocket roomSocket;

    /**
     * Sends the message over the room socket at GameAPI.wsUrl.
     */
    private static void sendMessage(String jsonString){
        AppLog.debug("##########", "sendMessage："+jsonString);
        // Returns before any socket is opened. Every caller here passes a serialized JSONObject,
        // which is never empty.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        // OkHttp queues text sent before the handshake completes. Its boolean result, false when
        // the socket is already closing, is not read here.
        openSocket().send(jsonString);
    }

    /**
     * Lazily creates the socket. It is synchronized on the class, like dropSocket, so concurrent
     * senders cannot create two sockets and a drop cannot interleave with a reopen.
     */
    private static synchronized WebSocket openSocket() {
        if (roomSocket == null) {
            // Each new connection builds its own OkHttpClient. The URL is GameAPI.wsUrl after
            // ServerHosts.rewrite.
            Request request = new Request.Builder().url(ServerHosts.rewrite(GameAPI.wsUrl)).build();
            roomSocket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    // Each reply is {"msg_type": n, "msg_data": {...}}; its data and type go to
                    // the pages on the main thread, the same pair a page receives in reportEvent
                    // (MainActivity queues what no page takes).
                    try {
                        // Text that is not a JSON object throws here and is only logged, so
                        // neither the pages nor the game process receive it.
                        JSONObject json = new JSONObject(text);
                        // String.valueOf on a missing key yields the text "null", not null. For
                        // example, {"msg_type":9} gives data "null" and type "9".
                        final String data = String.valueOf(json.opt("msg_data"));
                        // Pages get the type as text, whereas the game process below gets
                        // json.optInt, which is 0 when msg_type is missing or non-numeric.
                        final String type = String.valueOf(json.opt("msg_type"));
                        // Listener callbacks run on OkHttp's reader thread, so page dispatch is
                        // posted to the main looper. The GamePlayingConnector call after it runs
                        // on the reader thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.dispatchEvent(data, type, false);
                            }
                        });
                        // the game process gets them too: its result screen answers the opponent
                        GamePlayingConnector.getInstance().sendStatus(data, json.optInt("msg_type"));
                    } catch (Exception e) {
                        AppLog.debug("slog_zd", e.getMessage());
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // The socket is cleared first so that a send during shutdown opens a fresh
                    // one. close(1000) then answers the peer with a normal closure.
                    dropSocket(webSocket);
                    webSocket.close(1000, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    // A repeat of the drop in onClosing. dropSocket does nothing once roomSocket
                    // is null or already holds a newer socket.
                    dropSocket(webSocket);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    AppLog.debug("slog_zd", "room socket: " + t.getMessage());
                    // No reconnect happens here. The next sendMessage opens a new socket.
                    dropSocket(webSocket);
                }
            });
        }
        return roomSocket;
    }

    private static synchronized void dropSocket(WebSocket webSocket) {
        // The identity check keeps a late callback from an old socket from clearing a newer one
        // that openSocket has already stored.
        if (roomSocket == webSocket) {
            roomSocket = null;
        }
    }

}
