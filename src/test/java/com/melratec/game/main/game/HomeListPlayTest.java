package com.melratec.game.main.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import android.view.KeyEvent;

import com.google.gson.JsonNull;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.standin.GameApis;
import com.melratec.game.standin.StandInServer;
import com.pelvito.sdk.h5platform.client.PelviToWebViewActivity;

import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lib.Cocos2dxNativeHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * A game tapped on the home list: a Cocos game's zip is downloaded from the server, checked,
 * unzipped and started in the engine stand-in; an H5 game opens in the H5 player, whose JS bridge
 * reaches the game host of the main process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough for every card of the home list
public class HomeListPlayTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // A score card (show type 4: its games upload scores for coins) with a Cocos and an H5 game.
        server.games.addTab(60, "Score games", 4);
        byte[] zip = GameApis.zip("main.js", "// game 6001", "project.json", "{}");
        server.serveFile("/games/6001.zip", zip);
        server.games.addGame(6001, "Zip game", 1, 2, 60, server.url("/games/6001.zip"), md5(zip));
        byte[] page = "<html><body>H5 game 6002</body></html>".getBytes(StandardCharsets.UTF_8);
        server.serveFile("/h5/6002/index.html", page);
        server.games.addGame(6002, "Page game", 2, 0, 60, server.url("/h5/6002/index.html"), md5(page));
    }

    /**
     * The app's processes start once per JVM, but Robolectric starts a new application (and main
     * looper queue) per test: a home-list request an earlier test left in flight never answers, and
     * the loader would wait for it for good. A new process has none in flight.
     */
    @Before
    public void noHomeListLoadInFlight() throws Exception {
        Field loading = GameDataLoader.class.getDeclaredField("loading");
        loading.setAccessible(true);
        loading.set(GameDataLoader.getInstance(), false);
    }

    /**
     * The download engine's service and the app share the engine's message flow in this one JVM:
     * the service each test's app makes takes the flow over, while the app's side takes it only on
     * its first download. As in a new process, the engine's messages reach the app's side.
     */
    @Before
    public void downloadMessagesReachTheApp() {
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * A Cocos game is downloaded, installed and started in the engine stand-in; an H5 game plays in
     * the H5 player, its score reaches the game host, and two back presses leave it.
     */
    @Test
    public void gamesTappedOnTheHomeListArePlayed() throws Exception {
        MainActivity main = openHome();
        // The device has room for the download.
        File zip = new File(GameDataLoader.getInstance().getGameById(6001).getDownloadPath());
        ShadowStatFs.registerStats(zip.getParentFile(), 100000, 50000, 50000);
        server.takeRequests("/games/6001.zip");

        tile(main, "Zip game").performClick();

        Intent start = waitForStarted(CocosGameActivity.class, 20000);
        assertNotNull(server.awaitRequest("/games/6001.zip", 1000));
        // The engine is pointed at the installed game files.
        Robolectric.buildActivity(CocosGameActivity.class, start).setup();
        File installed = new File(Cocos2dxNativeHelper.getGamePath());
        assertTrue(installed.getPath(), installed.getPath().endsWith("game/cocos/6001"));
        assertEquals("// game 6001", new String(Files.readAllBytes(new File(installed, "main.js").toPath()), StandardCharsets.UTF_8));

        // Back on the home list, an H5 game (one home page for both: the app's page router and
        // loaders are singletons of the process, which under one JVM outlive each test's app).
        tile(main, "Page game").performClick();

        Intent open = waitForStarted(PelviToWebViewActivity.class, 5000);
        assertEquals(server.url("/h5/6002/index.html"), open.getStringExtra("extra_url"));
        assertEquals("6002", open.getStringExtra("extra_app_id"));
        PelviToWebViewActivity player = Robolectric.buildActivity(PelviToWebViewActivity.class, open).setup().get();
        WebView web = player.findViewById(com.pelvito.sdk.R.id.web_view);
        assertEquals(server.url("/h5/6002/index.html"), Shadows.shadowOf(web).getLastLoadedUrl());
        server.takeRequests("/v1/gamescoin/add");

        // What the page's script sends through the bridge.
        fromPage(web, "{\"handlerName\":\"onStartGame\"}");
        fromPage(web, "{\"handlerName\":\"onInitialize\",\"data\":\"{\\\"cpKey\\\":\\\"k\\\",\\\"gameId\\\":\\\"6002\\\"}\",\"callbackId\":\"cb1\"}");
        fromPage(web, "{\"handlerName\":\"actionUploadScore\",\"data\":\"{\\\"mode\\\":1,\\\"score\\\":230,\\\"level\\\":2,\\\"is_pass\\\":true}\",\"callbackId\":\"cb2\"}");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl(), Shadows.shadowOf(web).getLastLoadedUrl().contains("cb2"));

        RecordedRequest upload = awaitRequest("/v1/gamescoin/add");
        String body = upload.getBody().readString(StandardCharsets.UTF_8);
        assertTrue(body, body.contains("230") && body.contains("6002"));

        // Leaving takes two back presses: the first only warns.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        player.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(player.getString(R.string.press_back_key_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(player.isFinishing());
    }

    /** A game's data call whose value is a number, not a string, is answered with that value. */
    @Test
    public void aGameDataCallWithANumberIsAnswered() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PelviToWebViewActivity.class)
                .putExtra("extra_url", server.url("/h5/6002/index.html")).putExtra("extra_app_id", "6002");
        PelviToWebViewActivity player = Robolectric.buildActivity(PelviToWebViewActivity.class, open).setup().get();
        WebView web = player.findViewById(com.pelvito.sdk.R.id.web_view);

        fromPage(web, "{\"handlerName\":\"onGameX\",\"data\":\"{\\\"interfaceName\\\":\\\"level\\\",\\\"data\\\":5}\",\"callbackId\":\"cb1\"}");
        String reply = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(reply, reply.contains("cb1") && reply.contains("5"));
    }

    /** A game the server sends without game data is left off the list; the card's other games show. */
    @Test
    public void aGameWithoutGameDataIsLeftOffTheHomeList() throws Exception {
        server.games.addGame(6004, "Dataless game", 1, 2, 60, server.url("/games/6004.zip"), "")
                .add("game_data", JsonNull.INSTANCE);

        MainActivity main = openHome();

        tile(main, "Zip game");
        assertNull(find(main.findViewById(R.id.main_recycler), "Dataless game"));
        assertNull(GameDataLoader.getInstance().getGameById(6004));
    }

    /** A download that fails leaves the tile free: the next tap downloads the game and starts it. */
    @Test
    public void aGameWhoseDownloadFailedIsDownloadedAndStartedOnTheNextTap() throws Exception {
        byte[] zip = GameApis.zip("main.js", "// game 6003", "project.json", "{}");
        server.serveFile("/games/6003.zip", zip);
        server.games.addGame(6003, "Retry game", 1, 2, 60, server.url("/games/6003.zip"), md5(zip));
        MainActivity main = openHome();
        GameBean game = GameDataLoader.getInstance().getGameById(6003);
        ShadowStatFs.registerStats(new File(game.getDownloadPath()).getParentFile(), 100000, 50000, 50000);
        server.takeRequests("/games/6003.zip");

        // The first download gets a 503.
        server.unavailableOnce("/games/6003.zip", 0);
        tile(main, "Retry game").performClick();
        awaitRequest("/games/6003.zip");
        for (long end = System.currentTimeMillis() + 10000; game.isDownloadingShow() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        tile(main, "Retry game").performClick();
        Intent start = waitForStarted(CocosGameActivity.class, 20000);
        String started = start.getStringExtra("extra_data_bean_json");
        assertTrue(started, started.contains("Retry game"));
        assertNotNull(server.awaitRequest("/games/6003.zip", 1000));
    }

    /** MainActivity with its home list, once the list has come from the server. */
    static MainActivity openHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.main_recycler);
        long end = System.currentTimeMillis() + 15000;
        do {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } while (find(home, "Zip game") == null && System.currentTimeMillis() < end);
        return main;
    }

    /** The tile on the home list that shows this title. */
    static View tile(MainActivity main, String title) {
        RecyclerView home = main.findViewById(R.id.main_recycler);
        View text = find(home, title);
        assertNotNull(title + " is not on the home list", text);
        View tile = text;
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        return tile;
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A message from the page's script, as the bridge script posts it to its Java interface. */
    static void fromPage(WebView web, String json) throws Exception {
        Object receiver = Shadows.shadowOf(web).getJavascriptInterface("AndroidJsBridge");
        java.lang.reflect.Method post = receiver.getClass().getDeclaredMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(receiver, json);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    static Intent waitForStarted(Class<?> activity, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }

    static RecordedRequest awaitRequest(String path) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            RecordedRequest request = server.awaitRequest(path, 20);
            if (request != null) {
                return request;
            }
        }
        throw new AssertionError(path + " was not requested");
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
