package com.cmcm.ad.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melratec.game.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The country and network codes the ad requests carry come from the SIM operator, in that order. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void mccAndMncAreTheSimOperatorsTwoParts() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setSimOperator("46001");
        assertEquals(460, DeviceInfo.getMcc());
        assertEquals(1, DeviceInfo.getMnc());
        assertEquals("01", DeviceInfo.getMncString());
    }
}
