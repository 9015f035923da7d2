package com.melratec.game.main.page.room;

import static com.melratec.game.main.page.room.RoomClient.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.room.widget.ChatInputMenu;
import com.melratec.game.main.page.room.widget.ChatMessageListView;
import com.melratec.game.main.page.room.widget.PagerMenu;
import com.melratec.game.main.page.widget.PassCodeView;
import com.melratec.game.main.room.friendmatch.FriendMatchComponent;
import com.melratec.game.main.router.Router;
import com.melratec.game.security.UserSession;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Friend rooms: one player creates a room and a friend joins it by its code (the friend here is a
 * second client on the room websocket); they chat, one invites the other to a game and, once the
 * invite is taken, the game starts in their room. A wrong code is refused with the code's error.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRoomTest {
    static StandInServer server;
    static int game;
    MainActivity main;
    ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        game = RoomClient.addInstantBattleGame(server);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Before
    public void logInAndOpenFriendBattle() throws Exception {
        RoomClient.loggedIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The home page's battle row opens the friend battle page this way.
        Router.getInstance().goTo(new FriendMatchComponent.FriendMatchEvent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Back to the home page, as the next test's app expects to find the router. */
    @After
    public void backHome() throws Exception {
        RoomClient.backHome(controller);
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** What the chat list's rows show, each row drawn by the list's adapter. */
    private List<String> rows() {
        ChatMessageListView list = main.findViewById(R.id.id_chat_message_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            rows.add(texts(list.adapter.getView(i, null, list.listView)));
        }
        return rows;
    }

    private String name(RoomClient client) {
        return "Player " + client.uuid.substring(client.uuid.length() - 4);
    }

    @Test
    public void createARoomAFriendJoinsTheyChatAndPlay() throws Exception {
        RoomClient friend = new RoomClient(server, "friend-test-2");
        try {
            main.findViewById(R.id.create_room_ly).performClick();
            // The chat page asks for a room; once the server has made it, its code is shown while
            // waiting for the friend.
            until(() -> main.findViewById(R.id.id_chat_message_list_view) != null
                    && ((ChatMessageListView) main.findViewById(R.id.id_chat_message_list_view)).adapter.roomId != null);
            View waiting = main.findViewById(R.id.waitting_card_view);
            String code = texts(waiting).replaceAll(".*(\\d) (\\d) (\\d) (\\d).*", "$1$2$3$4").replace("|", "");
            friend.send(15, "join_type", 1, "room_code", code, "gameid", 0);
            String roomId = friend.await(14).get("room_id").getAsString();
            until(() -> texts(main.findViewById(R.id.chat_page_title)).contains(name(friend)));
            assertEquals(View.GONE, waiting.getVisibility());

            // Chat both ways.
            ChatInputMenu menu = main.findViewById(R.id.input_menu);
            ((EditText) menu.primaryMenu.getChildAt(1)).setText("hello friend");
            menu.primaryMenu.getChildAt(3).performClick();
            JsonObject text = friend.await(6);
            assertEquals("type_text", text.get("message_type").getAsString());
            assertEquals("hello friend", text.get("message_content").getAsString());
            friend.send(6, "message_type", "type_text", "message_content", "hi there", "timestamp", 5L);
            until(() -> rows().toString().contains("hi there"));

            // Emoji both ways: the player's goes to the friend, the friend's shows as a row.
            menu.primaryMenu.getChildAt(2).performClick();
            RecyclerView lottie = (RecyclerView) ((PagerMenu) ((Pair) menu.emojiMenu.tabAdapter.tabs.get(0)).first).getChildAt(0);
            RecyclerView.ViewHolder cell = lottie.getAdapter().onCreateViewHolder(lottie, 0);
            lottie.getAdapter().onBindViewHolder(cell, 1);
            cell.itemView.performClick();
            JsonObject emoji = friend.await(6);
            assertEquals("type_emoji", emoji.get("message_type").getAsString());
            assertEquals(2, emoji.get("message_content").getAsInt());
            ChatMessageListView list = main.findViewById(R.id.id_chat_message_list_view);
            int shown = list.adapter.getCount();
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            friend.send(6, "message_type", "type_emoji", "message_content", "3", "timestamp", 6L);
            until(() -> list.adapter.getCount() == shown + 1);
            assertEquals(1, list.adapter.getItem(shown).getType());

            // The player picks a game in the game pad: the invite goes to the friend, who takes it,
            // and the game starts in their room.
            menu.primaryMenu.getChildAt(0).performClick();
            GameListAdapter pad = (GameListAdapter) menu.gameAdapter;
            int position = 0;
            while (pad.getItem(position).getGameid() != game) {
                position++;
            }
            RecyclerView.ViewHolder tile = pad.onCreateViewHolder(menu.gameMenu, pad.getItemViewType(position));
            pad.onBindViewHolder(tile, position);
            tile.itemView.performClick();
            JsonObject invite = friend.await(12);
            int gameId = invite.get("gameid").getAsInt();
            assertEquals(game, gameId);
            // The friend turns the first invite down: its row goes. The next one is taken.
            friend.send(13, "game_reply_type", 2, "room_id", roomId, "gameid", gameId,
                    "timestamp", invite.get("timestamp").getAsLong());
            until(() -> list.adapter.getCount() == shown + 1);
            tile.itemView.performClick();
            invite = friend.await(12);
            friend.send(13, "game_reply_type", 1, "room_id", roomId, "gameid", gameId,
                    "timestamp", invite.get("timestamp").getAsLong());
            Intent started = gameStarted();
            String bean = started.getStringExtra("extra_data_bean_json");
            assertTrue(bean, bean.contains(roomId) && bean.contains(String.valueOf(gameId)));

            // The game over, the game process opens the chat page with the score: the title bar
            // shows it and the invite's row shows the result.
            controller.pause();
            controller.newIntent(new Intent(main, MainActivity.class).putExtra("enter_chat_page", true)
                    .putExtra("chat_page_info", "win,3:2," + invite.get("timestamp").getAsLong()));
            controller.resume();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("3", ((TextView) main.findViewById(R.id.my_score)).getText().toString());
            assertEquals("2", ((TextView) main.findViewById(R.id.battle_score)).getText().toString());
            assertTrue(rows().toString().contains(main.getString(R.string.game_resultwin)));
        } finally {
            friend.close();
        }
    }

    /** The friend makes a room and the player enters it by its code: the chat page shows. */
    private void enterFriendsRoom(RoomClient friend) throws InterruptedException {
        friend.send(15, "join_type", 1, "room_code", "", "gameid", 0);
        JsonObject room = friend.await(14);
        main.findViewById(R.id.search_room_ly).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        type((PassCodeView) main.findViewById(R.id.pass_code_view), room.get("room_name").getAsString());
        friend.await(15);
        until(() -> Router.getInstance().currentPage() instanceof ChatMessageHandler);
    }

    @Test
    public void aFriendsInviteIsTakenAndTheFriendLeaving() throws Exception {
        RoomClient friend = new RoomClient(server, "friend-test-4");
        try {
            enterFriendsRoom(friend);

            // The friend invites the player to a game: the invite's row offers to take it.
            long invited = 1797000000000L;
            friend.send(12, "gameid", 1003, "timestamp", invited);
            ChatMessageListView list = main.findViewById(R.id.id_chat_message_list_view);
            until(() -> rows().toString().contains(main.getString(R.string.game_result_acceptbtn)));
            View row = list.adapter.getView(list.adapter.getCount() - 1, null, list.listView);
            View accept = find(row, main.getString(R.string.game_result_acceptbtn));
            assertEquals(View.VISIBLE, ((View) accept.getParent()).getVisibility());
            // Taken, the row stops offering it and the game is fetched; once it is on the device
            // the friend hears it was taken and it starts in the room (the fetch needs the
            // downloader, which serves only the first test class of a JVM run under Robolectric).
            accept.performClick();
            row = list.adapter.getView(list.adapter.getCount() - 1, row, list.listView);
            assertEquals(View.GONE, ((View) find(row, main.getString(R.string.game_result_acceptbtn)).getParent()).getVisibility());

            // Offline, the page says so; back online, the tip goes.
            ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, main.findViewById(R.id.id_chat_list_network_tip).getVisibility());
            Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.GONE, main.findViewById(R.id.id_chat_list_network_tip).getVisibility());

            // The friend leaves: the page says so and the input closes.
            friend.close();
            until(() -> main.findViewById(R.id.id_chat_list_opponent_left_tip).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, main.findViewById(R.id.input_menu).getVisibility());

            // Back asks first; quitting tells the room and leaves the page.
            int sent = server.rooms.received.size();
            main.onBackPressed();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(find(dialog, main.getString(R.string.game_pop_quit)).performClick());
            until(() -> !(Router.getInstance().currentPage() instanceof ChatMessageHandler));
            until(() -> server.rooms.received.subList(sent, server.rooms.received.size()).toString()
                    .contains("\"msg_type\":16"));
        } finally {
            friend.close();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The game activity the launcher starts; other starts (permission requests) are skipped. */
    static Intent gameStarted() throws InterruptedException {
        Intent[] game = new Intent[1];
        until(() -> {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.hasExtra("extra_data_bean_json")) {
                game[0] = next;
            }
            return game[0] != null;
        });
        return game[0];
    }

    private static void type(PassCodeView view, String code) {
        EditText input = (EditText) view.getChildAt(0);
        input.setText("");
        for (char c : code.toCharArray()) {
            input.append(String.valueOf(c));
        }
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneEntersTheRoom() throws Exception {
        RoomClient friend = new RoomClient(server, "friend-test-3");
        try {
            friend.send(15, "join_type", 1, "room_code", "", "gameid", 0);
            String code = friend.await(14).get("room_name").getAsString();
            String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);

            main.findViewById(R.id.search_room_ly).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            PassCodeView pass = main.findViewById(R.id.pass_code_view);
            type(pass, wrong);
            until(() -> main.getString(R.string.game_enter_invalid).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(server.rooms.received.toString().contains("\"room_code\":\"" + wrong + "\""));

            type(pass, code);
            // The friend hears who came in, and the chat page shows the friend.
            assertEquals(UserSession.getInstance().getUuid(), friend.await(15).get("uuid").getAsString());
            until(() -> main.findViewById(R.id.chat_page_title) != null
                    && texts(main.findViewById(R.id.chat_page_title)).contains(name(friend)));
        } finally {
            friend.close();
        }
    }

    @Test
    public void anEmojiThatIsNotANumberLeavesTheChatWorking() throws Exception {
        RoomClient friend = new RoomClient(server, "friend-test-5");
        try {
            enterFriendsRoom(friend);

            // An emoji whose content is no emoji number is dropped; the next message still shows.
            friend.send(6, "message_type", "type_emoji", "message_content", "smile", "timestamp", 7L);
            friend.send(6, "message_type", "type_text", "message_content", "still here", "timestamp", 8L);
            until(() -> rows().toString().contains("still here"));
        } finally {
            friend.close();
        }
    }
}
