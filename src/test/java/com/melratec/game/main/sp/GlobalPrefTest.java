package com.melratec.game.main.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.melratec.game.main.sp.provider.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The preferences every process shares: written and read through the config provider, kept as
 * text, and committed to the preference file once writes have been quiet for a moment.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalPrefTest {

    @Test
    public void valuesWrittenThroughTheProviderAreReadBackAndReachTheFile() throws Exception {
        GlobalPref pref = GlobalPref.getInstance(1);
        pref.putInt("games_test_count", 5);
        pref.putBoolean("games_test_flag", true);
        pref.writeValue("games_test_text", "not a number");

        assertEquals(5, pref.getInt("games_test_count", 0));
        assertTrue(pref.getBoolean("games_test_flag", false));
        // missing and unparsable values give the default
        assertEquals(7, pref.getInt("games_test_text", 7));
        assertEquals(7, pref.getInt("games_test_missing", 7));

        // The preference file the provider's store commits to (the store keeps the context of the
        // process's first start, which under one JVM may be an earlier test's application).
        Field prefs = ConfigStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        SharedPreferences file = (SharedPreferences) prefs.get(ConfigStore.getInstance(RuntimeEnvironment.getApplication(), "pref_game"));
        long end = System.currentTimeMillis() + 10000;
        while (file.getString("games_test_flag", null) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("5", file.getString("games_test_count", null));
        assertEquals("true", file.getString("games_test_flag", null));
    }
}
