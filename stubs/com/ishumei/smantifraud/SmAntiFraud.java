/*
 * Stand-in for a member of the Shumei anti-fraud SDK (device fingerprint service, not served):
 * plain code that lets the app and the in-tree fragment of that SDK (com.ishumei.sensor) run.
 */
package com.ishumei.smantifraud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ishumei.common.ContextHolder;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device fingerprint. create() keeps the app context and fixes the id; getDeviceId() gives a stable
 * id for this device and organization (a hash of the Android id, the device model and the
 * organization), or "" before create().
 */
public final class SmAntiFraud {

    public static final class SmOption {
        private String organization;
        private String channel;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getOrganization() {
            return organization;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }
    }

    private static String sDeviceId = "";

    private SmAntiFraud() {
    }

    public static synchronized boolean create(Context context, SmOption option) {
        if (context == null || option == null) {
            return false;
        }
        ContextHolder.appContext = context.getApplicationContext();
        sDeviceId = buildDeviceId(ContextHolder.appContext, option.getOrganization());
        return true;
    }

    public static synchronized String getDeviceId() {
        return sDeviceId;
    }

    @SuppressLint("HardwareIds")
    private static String buildDeviceId(Context context, String organization) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + organization;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder("SM");
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
