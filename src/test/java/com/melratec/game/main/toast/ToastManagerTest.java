package com.melratec.game.main.toast;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Toasts asked for from any thread (game events arrive on binder threads) show on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

    @Test
    public void aTextAskedForOffTheMainThreadIsShown() throws Exception {
        Thread binder = new Thread(() -> ToastManager.showText("Score saved"));
        binder.start();
        binder.join();
        ShadowLooper.idleMainLooper();

        assertEquals("Score saved", ShadowToast.getTextOfLatestToast());
    }
}
