package com.melratec.game.main.game.playing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.playing.client.GameClientStub;
import com.melratec.game.main.game.playing.ipc.IClientToGame;
import com.melratec.game.main.game.playing.ipc.IGameToClient;
import com.melratec.game.main.game.playing.server.GamePlayingServer;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.CashCenter;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The binders between the main process and the ":game" process, called through their proxies as
 * they are across the process boundary (in one process each side would get the other's object).
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayingIpcTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void aGameJoinedThroughTheProxyStartsWithEveryPlayer() throws Exception {
        IClientToGame game = IClientToGame.Stub.asInterface(remote(GamePlayingServer.getInstance()));
        UserInfo opponent = new UserInfo();
        opponent.uuid = "opponent-ipc";
        opponent.nickname = "Far";
        PlayGameInfoBean info = new PlayGameInfoBean();
        info.setSelfPlayerInfo();
        info.setGameId("1003");
        info.setGameTitle("Race");
        info.setRoomId("room-ipc");
        info.setMatchPlayer(opponent);

        assertTrue(game.joinGame(null, info));

        String json = started(CocosGameActivity.class).getStringExtra("extra_data_bean_json");
        assertTrue(json, json.contains("\"roomId\":\"room-ipc\"") && json.contains("opponent-ipc") && json.contains("Far"));
    }

    @Test
    public void theGamesQueriesAndScoreReachTheMainProcessThroughTheProxy() throws Exception {
        IGameToClient client = IGameToClient.Stub.asInterface(remote(new GameClientStub()));

        assertEquals(String.valueOf(CashCenter.getInstance().isWithdrawEnabled()), client.onEventForResult("handle_query_oem_withdraw", ""));
        // no PK race runs for this game
        assertEquals(0L, client.queryTime(1003));

        server.takeRequests("/v1/gamescoin/add");
        client.uploadScore("1001", 1, 150, 2, true);
        RecordedRequest upload = null;
        long end = System.currentTimeMillis() + 10000;
        while (upload == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            upload = server.awaitRequest("/v1/gamescoin/add", 20);
        }
        String body = upload.getBody().readString(StandardCharsets.UTF_8);
        assertTrue(body, body.contains("150") && body.contains("1001"));
    }

    /** A binder in another process: only transactions reach the object behind it. */
    static IBinder remote(final Binder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    static Intent started(Class<?> activity) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }
}
