package com.syrevan.com.zenvovik.logic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.logic.dialog.CoinResultDialog;
import com.zenvovik.logic.widget.GiftBoxDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Treasure boxes as a game finds them: the server grants a box (/v1/coins/check), the game's exit
 * offers it, and tapping it claims its coins (/v1/coins/add); the server refuses a second claim.
 */
@RunWith(RobolectricTestRunner.class)
public class TreasureBoxTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The next activity the app starts, waiting while the main looper runs. */
    static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null && TransActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return null;
    }

    /** Opens the box dialog of the intent, taps the box and returns the outcome's intent. */
    static Intent openBox(Intent box) throws InterruptedException {
        Robolectric.buildActivity(TransActivity.class, box).setup();
        GiftBoxDialog dialog = (GiftBoxDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(com.syrevan.com.zenvovik.R.id.box_lottie).performClick();
        Intent outcome = nextStarted();
        assertNotNull(outcome);
        assertEquals(2, outcome.getIntExtra("target", 0));
        return outcome;
    }

    @Test
    public void aBoxFoundInAGameIsClaimedOnceWhenTheGameEnds() throws Exception {
        // The boxes belong to the device account that the app registers at its start.
        long end = System.currentTimeMillis() + 10000;
        while (AppSaveAccountInfoUtils.getDeviceLoginAccessToken(RuntimeEnvironment.getApplication()).isEmpty()
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        final AtomicReference<Boolean> granted = new AtomicReference<>();
        TreasureManager.getInstance().resetState();
        TreasureManager.getInstance().requestTreasure((res, money, code, msg) -> granted.set(res), true);
        end = System.currentTimeMillis() + 10000;
        while (granted.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, granted.get());

        TreasureManager.onPreExit();
        Intent box = nextStarted();
        assertNotNull(box);
        assertEquals(1, box.getIntExtra("gifts", 0));

        Intent award = openBox(box);
        assertEquals(0, award.getIntExtra("treasure_code", -1));
        int coins = award.getIntExtra("treasure_coin_newcoin", 0);
        int total = award.getIntExtra("treasure_coin_total", 0);
        assertTrue(coins > 0);
        Robolectric.buildActivity(TransActivity.class, award).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinResultDialog);

        // The same box once more: the server refuses it and the outcome shows its message.
        Intent refused = openBox(box);
        assertEquals(2004, refused.getIntExtra("treasure_code", 0));
        // The outcome finishes in onCreate, as Android ends such an activity there.
        Robolectric.buildActivity(TransActivity.class, refused).create();
        assertEquals("box already claimed", ShadowToast.getTextOfLatestToast());
        assertTrue(total >= coins);
    }
}
