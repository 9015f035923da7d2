package com.melratec.game.security;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import app.sdk.GameSdk;
import com.alterel.security.util.DeviceUtil;
import com.alterel.security.util.Md5Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device-integrity probes for the anti-fraud report: root, hooking frameworks, emulator, and
 * identifiers that the report only sends hashed.
 */
public final class DeviceSecurity {

    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer", "com.saurik.substrate", "io.va.exposed", "org.meowcat.edxposed.manager"};
    private static final String[] HOOK_CLASSES = {"de.robv.android.xposed", "com.saurik.substrate"};
    private static final String[] HOOK_LIBRARIES = {"XposedBridge", "libsubstrate", "libxposed", "frida"};

    private DeviceSecurity() {
    }

    public static boolean hasSuBinary() {
        return DeviceUtil.isRooted();
    }

    public static boolean hasHookingAppInstalled() {
        PackageManager pm = GameSdk.getInstance().appContext.getPackageManager();
        for (String pkg : HOOK_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /**
     * True when a hooking framework's class is on the current call stack.
     */
    public static boolean hasHookInStackTrace() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            for (String prefix : HOOK_CLASSES) {
                if (element.getClassName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when this process has a hooking library mapped (read from /proc/self/maps).
     */
    public static boolean hasHookLibraryLoaded() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (String lib : HOOK_LIBRARIES) {
                    if (line.contains(lib)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // unreadable: nothing found
        }
        return false;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static String getBuildType() {
        return Build.TYPE;
    }

    public static String getBuildTags() {
        return Build.TAGS;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getWifiMacAddress() {
        try {
            WifiManager wifi = (WifiManager) GameSdk.getInstance().appContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getBluetoothName() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? null : adapter.getName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5 of the value, or "unknown" for an empty one.
     */
    public static String hashOrUnknown(String value) {
        if (TextUtils.isEmpty(value)) {
            return "unknown";
        }
        String hash = Md5Utils.md5(new ByteArrayInputStream(value.getBytes()));
        return hash == null ? "unknown" : hash;
    }
}
