package ks.cm.antivirus.common.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.sdk.GameSdk;
import app.sdk.config.RequestManager;

import com.alterel.security.async.AsyncThread;

import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The channel ids every report carries: the stored id, else the asset's, else the fixed default;
 * the install referrer sets the second one while it is the default.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelInfoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    @Before
    @After
    public void forgetStoredIds() throws Exception {
        // The start hands the channel to cloud config on the env-init thread; let it finish first.
        CountDownLatch started = new CountDownLatch(1);
        AsyncThread.getEvnInit().post(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        RequestManager store = GameSdk.getInstance().requestManager;
        store.putString("channel_id", null);
        store.putString("channel_id2", null);
        restart();
    }

    /** What a new process knows: no id cached yet (the app's reporters ask for them meanwhile). */
    private static void restart() throws Exception {
        for (String name : new String[]{"channelId", "channelId2"}) {
            Field field = ChannelInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void storedIdWinsElseTheDefaultIsGivenAndStored() throws Exception {
        RequestManager store = GameSdk.getInstance().requestManager;
        // The app ships no "cn" asset: the first call already gives the default, and keeps it.
        assertEquals("10", ChannelInfo.getChannelId());
        assertEquals("10", store.getString("channel_id", null));
        assertEquals("20", ChannelInfo.getChannelId2());
        assertEquals("20", store.getString("channel_id2", null));

        store.putString("channel_id", "77");
        restart();
        assertEquals("77", ChannelInfo.getChannelId());
        // Once a stored id was found it is kept for the process.
        store.putString("channel_id", "78");
        assertEquals("77", ChannelInfo.getChannelId());
    }

    @Test
    public void installReferrerSetsTheSecondChannelOnlyOverTheDefault() throws Exception {
        assertEquals("20", ChannelInfo.getChannelId2());

        referrer("utm_source=abc&campaignid=9");
        assertEquals("abc", GameSdk.getInstance().requestManager.getString("channel_id2", null));
        // The next start reports it.
        restart();
        assertEquals("abc", ChannelInfo.getChannelId2());

        // A later referrer finds a channel that is no longer the default and leaves it.
        referrer("utm_source=xyz");
        assertEquals("abc", GameSdk.getInstance().requestManager.getString("channel_id2", null));
    }

    private static void referrer(String referrer) throws Exception {
        MelraTecApplication app = MelraTecApplication.getInstance();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        ShadowLooper.idleMainLooper();
        // The receiver hands the work to the receivers' thread; wait until that thread is past it.
        CountDownLatch handled = new CountDownLatch(1);
        AsyncThread.getAsyncReceiver().post(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
    }
}
