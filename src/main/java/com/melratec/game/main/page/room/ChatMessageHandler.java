/*
 * Presenter for the chat page. When attached, it reads the opponent and room from the JSON in the
 * screen parameters. After that, reportEvent turns numbered room-server events into page changes.
 * Code 12 adds a game card and starts its download, 13 and 18 answer or remove an invite found by
 * its timestamp, and 14 stores the room name and id. Code 15 shows the opponent, 16 shows that
 * they left, 99 updates the score, and 6 shows a text message or sends an invite. roomId and
 * currentGame are set by attach and by events 14 and 15, copied into the message adapter, and read
 * again when event 13 launches a game.
 */
package com.melratec.game.main.page.room;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melratec.game.cn.R;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.melratec.game.main.page.room.adapter.ChatMessageAdapter;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.model.GameInviteContent;
import com.melratec.game.main.page.room.model.TextContent;
import com.melratec.game.main.page.room.widget.ChatMessageListView;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.security.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页面表现类
 */

public final class ChatMessageHandler extends PagePresenter {
    
    /**
     * 消息页打开时传入的参数
     */
    public static class ChatMessageParams extends ScreenHolder {
        
        /**
         * Despite its name, attach parses this string as JSON with "players" and "room_id" keys;
         * RoomPageHandler fills it with the server output of event 14.
         */
        String battleName;
        /**
         * Must be non-empty, like battleName, for attach to copy battleName into playersJson;
         * RoomPageHandler passes the event code string here.
         */
        String battleAvatar;
        /**
         * Stays -1 unless the three-argument constructor sets it; RoomPageHandler passes 2.
         */
        int type = -1;
        
        /**
         * Leaves both strings null, so attach skips all parsing for parameters built this way.
         */
        public ChatMessageParams() {
        }
        
        public ChatMessageParams(int argType, String argName, String argAvatar) {
            this.type = argType;
            this.battleName = argName;
            this.battleAvatar = argAvatar;
        }
    }
    
    /**
     * Replaced on every attach; a null screen leaves it null and skips parsing.
     */
    ChatMessageParams params;
    //共享房间号
    private String roomName;
    
    //对方用户信息
    private UserInfo currentGame;
    //房间id
    private String roomId;
    
    /**
     * The constructor casts its page, so any page other than a ChatPage throws ClassCastException
     * there.
     */
    private final ChatPage page;
    
    public ChatMessageHandler(AbstractPage argPage) {
        super(argPage);
        page = (ChatPage) argPage;
    }
    
    @Override
    public void attach(Screen argScreen) {
        params = (ChatMessageParams) argScreen;
        if (params != null && params.battleName != null && params.battleAvatar != null) {
            String name = params.battleName;
            String avatar = params.battleAvatar;
            // An empty name or avatar leaves playersJson holding the value from an earlier attach,
            // or null on the first one.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(avatar)) {
                playersJson = name;
                roomInfo = avatar;
            }
            
            Gson gson = new GsonBuilder()
                .create();
            try {
                // A null playersJson parses as "{}", so both key checks below fail and nothing
                // changes.
                JSONObject jsonParam = new JSONObject(playersJson == null ? "{}" : playersJson);
                if (jsonParam.has("players")) {
                    JSONArray paramsArray = jsonParam.getJSONArray("players");
                    for (int i = 0; i < paramsArray.length(); i++) {
                        JSONObject object = paramsArray.getJSONObject(i);
                        String object_str = object.toString();
                        UserInfo userInfo = gson.fromJson(object_str, UserInfo.class);
                        // The local user's own entry is skipped; every other player updates the
                        // title and currentGame, so with several opponents the last one in the
                        // array wins.
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.uuid) && !UserSession.getInstance().getUuid()
                            .equals(userInfo.uuid)) {
                            // 更新聊天页title
                            updateBattleInfo(userInfo.nickname, userInfo.avatarUrl);
                            setCurrentGame(userInfo);
                            
                            // Runs once per matching player, not once per attach.
                            page.setupInviteListener();
                        }
                    }
                }
                
                // handleRoomInfo re-parses the same string to pick out room_name and room_id.
                if (jsonParam.has("room_id")) {
                    handleRoomInfo(playersJson);
                }
                
            } catch (JSONException e) {
                // Malformed JSON stops parsing at that point, but super.attach below still runs.
                e.printStackTrace();
            }
        }
        // The base attach runs after the parameters are parsed, whether or not parsing succeeded.
        super.attach(argScreen);
    }
    
    @Override
    public Class getPageClass() {
        // Returns the screen-parameter class, the same type attach casts its argument to.
        return ChatMessageParams.class;
    }
    
    @Override
    public void reportEvent(boolean result, String output, String event) {
        // Failed results are dropped before the event code is read.
        if (!result) {
            return;
        }
        // A non-numeric event string throws NumberFormatException out of this method.
        int code = Integer.valueOf(event);
        switch (code) {
            //我要玩  游戏信息
            case 12: {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    // A missing timestamp stays 0 here; unlike codes 13 and 18, this case does not
                    // reject it.
                    long time = 0;
                    if (jsonObject.has("timestamp")) {
                        time = jsonObject.getLong("timestamp");
                    }
                    if (jsonObject.has("gameid")) {
                        int gameId = jsonObject.getInt("gameid");
                        // An unknown game id adds nothing and starts no download.
                        GameBean gameBean = GameDataLoader.getInstance().getGameById(gameId);
                        if (gameBean != null) {
                            // Builds an invite card in status 9 and wraps it as a type-2 message
                            // stamped with the sender's timestamp, which is the key events 13 and
                            // 18 later use to find it.
                            GameInviteContent gameInviteContent = new GameInviteContent(gameBean, 1);
                            gameInviteContent.status = 9;
                            ChatMessage message = ChatMessage.create(2, gameInviteContent);
                            message.timestamp = time;
                            // Without a list view the card is not shown, but the download below
                            // still starts.
                            if (page.mChatMessageListView != null) {
                                page.mChatMessageListView.addMessage(message);
                                page.mChatMessageListView.setHeaderTipContent(page.activity.getResources()
                                    .getString(R.string.start_fighting));
                            }
                            // startDownloads takes a list, so the single game is wrapped in one.
                            List<GameBean> list = new ArrayList<>();
                            list.add(gameBean);
                            DownloadManager2.getInstance().startDownloads(list);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            //游戏邀请回复
            case 13: {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    long timestamp = 0;
                    if (jsonObject.has("timestamp")) {
                        timestamp = jsonObject.getLong("timestamp");
                    }
                    // This return leaves the whole method, not just the switch, when the timestamp
                    // is 0 or missing.
                    if (timestamp <= 0) {
                        return;
                    }
                    if (jsonObject.has("game_reply_type")) {
                        int reply_type = jsonObject.getInt("game_reply_type");
                        ChatMessageAdapter adapter = page.messageAdapter;
                        if (adapter == null) {
                            return;
                        }
                        // The invite is looked up by the timestamp it was created with; no match
                        // means the reply is ignored.
                        final ChatMessage message = adapter.findMessage(timestamp);
                        if (message == null) {
                            return;
                        }
                        GameInviteContent gameInviteContent = (GameInviteContent) message.getContent();
                        switch (reply_type) {
                            //chose game
                            case 1: {
                                int gameId = 0;
                                if (jsonObject.has("gameid")) {
                                    gameId = jsonObject.getInt("gameid");
                                }
                                // A reply without a positive game id launches nothing.
                                if (gameId <= 0) {
                                    return;
                                }
                                // The room id comes from the reply if present, else from the id
                                // stored by handleRoomInfo. For example, a reply without room_id
                                // after event 14 stored "r1" launches into "r1"; if neither
                                // exists, nothing launches.
                                String roomId = "";
                                if (jsonObject.has("room_id")) {
                                    roomId = jsonObject.getString("room_id");
                                }
                                if (TextUtils.isEmpty(roomId)) {
                                    roomId = this.roomId;
                                    if (TextUtils.isEmpty(roomId)) {
                                        return;
                                    }
                                }
                                // Launches with the opponent held in currentGame, which was set by
                                // attach or event 15.
                                GameLauncher.launchGame(GameDataLoader.getInstance().getGameById(gameId), currentGame, roomId,
                                    timestamp, (byte) 2);
                            }
                            break;
                            //reject
                            case 2: {
                                // Marks the invite as status 5 before removing it from the list.
                                gameInviteContent.status = 5;
                                // The index is looked up separately because removeMessage takes a
                                // position, not a message.
                                int index = adapter.findMessageIndex(timestamp);
                                if (index >= 0) {
                                    adapter.removeMessage(index);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            //共享房间房间号
            case 14: {
                //save room info
                handleRoomInfo(output);
            }
            break;
            //对方信息
            case 15: {
                try {
                    Gson gson = new GsonBuilder()
                        .create();
                    // The broad catch also covers a null result from Gson (for an output of
                    // "null") and malformed input; in either case the left-opponent banner is
                    // still hidden below.
                    UserInfo userInfo = gson.fromJson(output, UserInfo.class);
                    updateBattleInfo(userInfo.nickname, userInfo.avatarUrl);
                    setCurrentGame(userInfo);
                    
                    page.setupInviteListener();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Undoes the banner shown by event 16 when the opponent returns.
                if (page.mOpponentLeftView != null && page.mOpponentLeftView.getVisibility() == View.VISIBLE) {
                    page.mOpponentLeftView.setVisibility(View.GONE);
                }
            }
            break;
            //对方离开房间
            case 16: {
                // Shows the left-room banner, hides the input menu and collapses the list header.
                page.mOpponentLeftView.setVisibility(View.VISIBLE);
                TextView tipTextView = (TextView) page.mOpponentLeftView.findViewById(R.id.tips);
                tipTextView.setText(page.activity.getResources().getString(R.string.game_room_left));
                page.mInputMenu.hide();
                ChatMessageListView listView = page.mChatMessageListView;
                if (listView.headerView != null) {
                    listView.headerView.setVisibility(View.GONE);
                    // A top padding equal to minus the header's height pulls the header fully out
                    // of view.
                    listView.headerView.setPadding(0, -listView.headerView.getHeight(), 0, 0);
                }
            }
            break;
            // Same lookup as the reject reply in code 13, but marks the invite as status 4 and
            // needs no reply type.
            case 18: {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    long timestamp = 0;
                    if (jsonObject.has("timestamp")) {
                        timestamp = jsonObject.getLong("timestamp");
                    }
                    if (timestamp <= 0) {
                        return;
                    }
                    ChatMessageAdapter adapter = page.messageAdapter;
                    if (adapter == null) {
                        return;
                    }
                    final ChatMessage message = adapter.findMessage(timestamp);
                    if (message == null) {
                        return;
                    }
                    ((GameInviteContent) message.getContent()).status = 4;
                    int index = adapter.findMessageIndex(timestamp);
                    if (index >= 0) {
                        adapter.removeMessage(index);
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            //输赢比分
            case 99: {
                // Expects "result,my:their,timestamp". For example, "W,3:2,1234" sets my score "3"
                // and the opponent's "2", then reports "W" at 1234; any other number of comma
                // parts is ignored.
                String chatInfos[] = output.split(",");
                if (chatInfos.length == 3) {
                    String hisResult = chatInfos[0];
                    String myScoreStr = chatInfos[1];
                    
                    String scores[] = myScoreStr.split(":");
                    page.mChatTitleBar.setMyScore(scores[0]);
                    page.mChatTitleBar.setBattleScore(scores[1]);
                    timestampText = chatInfos[2];
                    
                    long timestamp = Long.parseLong(timestampText);
                    page.reportBattleResult(timestamp, hisResult);
                }
            }
            break;
            // Both fields must be non-empty. "type_text" adds a type-3 text message; "type_emoji"
            // parses the content as an integer id for sendGameInvite, and a non-numeric id is
            // logged and dropped.
            case 6:
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    String message_type = "";
                    String message_content = "";
                    if (jsonObject.has("message_type")) {
                        message_type = jsonObject.getString("message_type");
                    }
                    if (jsonObject.has("message_content")) {
                        message_content = jsonObject.getString("message_content");
                    }
                    if (!TextUtils.isEmpty(message_type) && !TextUtils.isEmpty(message_content)) {
                        if (message_type.equals("type_text")) {
                            TextContent textContent = new TextContent();
                            textContent.text = message_content;
                            ChatMessage message = ChatMessage.create(3, textContent);
                            if (page.mChatMessageListView != null) {
                                page.mChatMessageListView.addMessage(message);
                            }
                        } else if (message_type.equals("type_emoji")) {
                            try {
                                int id = Integer.parseInt(message_content);
                                page.sendGameInvite(id);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Holds the timestamp text of the last score event (code 99).
     */
    private String timestampText;
    
    /**
     * The last non-empty battleName seen by attach; it keeps its value across attaches.
     */
    private String playersJson;
    private String roomInfo;
    
    /**
     * Both keys are optional. room_name goes to the page's room-number display, and room_id goes
     * to this field and to the message adapter, which must already exist. Called from attach and
     * from event 14.
     */
    private void handleRoomInfo(String argRoomInfo) {
        try {
            JSONObject jsonObject = new JSONObject(argRoomInfo);
            if (jsonObject.has("room_name")) {
                roomName = jsonObject.getString("room_name");
                page.setRoomNumber(roomName);
            }
            if (jsonObject.has("room_id")) {
                roomId = jsonObject.getString("room_id");
                page.messageAdapter.roomId = roomId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 更新标题
     */
    private void updateBattleInfo(String name, String avatar) {
        
        // An empty name or avatar keeps whatever the title bar already shows, but the loading
        // indicator is hidden in every case.
        if (!TextUtils.isEmpty(name)) {
            page.mChatTitleBar.setBattleName(name);
            page.messageAdapter.battleName = name;
        }
        if (!TextUtils.isEmpty(avatar)) {
            page.mChatTitleBar.setBattleAvatar(avatar);
            page.messageAdapter.battleAvatar = avatar;
        }
        
        page.mChatTitleBar.loadingView.setVisibility(View.GONE);
        page.mChatTitleBar.loadingView.stop();
    }
    
    /**
     * 设置对方用户信息
     */
    private void setCurrentGame(UserInfo userInfo) {
        // Keeps the presenter and the adapter pointing at the same opponent object; event 13 reads
        // it from here when launching a game.
        currentGame = userInfo;
        page.messageAdapter.currentGame = userInfo;
    }
    
    @Override
    public void onResume() {
        // Only delegates to the base presenter.
        super.onResume();
    }
}
