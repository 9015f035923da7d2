/*
 * Builds one report of device checks and hashed identifiers as a query-style string and hands it
 * to the Infoc reporter. toString computes every value when it is called. Only the timestamp is
 * fixed, at construction.
 */
package com.melratec.game.hack.report;

import android.content.pm.PackageManager;

import app.sdk.infoc.base.BaseReport;

import com.alterel.security.util.DeviceUtil;
import com.cmcm.download.util.PackageChecker;
import com.melratec.game.infoc.Infoc;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.security.DeviceSecurity;

/**
 * Report of device checks and hashed identifiers, sent under the event name that getTableName
 * returns.
 */
public final class DeviceInfoReport extends BaseReport {
    /**
     * Seconds since the epoch, taken when the report object is created rather than when it is
     * sent; toString emits it as "uptime".
     */
    private final long createTime = System.currentTimeMillis() / 1000;

    @Override
    public final String getTableName() {
        return "qugame_funny_jc";
    }



    @Override
    public final String toString() {
        // Each yes/no check is encoded as 2 for true and 1 for false, for example "a=2" when a su
        // binary is found.
        String result = "a=" + (DeviceSecurity.hasSuBinary() ? 2 : 1);
        result += "&b=" + (DeviceSecurity.hasHookingAppInstalled() ? 2 : 1);
        result += "&b1=" + (DeviceSecurity.hasHookInStackTrace() ? 2 : 1);
        result += "&b2=" + (DeviceSecurity.hasHookLibraryLoaded() ? 2 : 1);
        result += "&c=" + DeviceSecurity.getBuildType();
        result += "&c1=" + DeviceSecurity.getBuildTags();
        result += "&c2=" + (DeviceSecurity.isEmulator() ? 2 : 1);
        // Identifiers are sent only through hashOrUnknown, never as the raw MAC, device id or
        // Bluetooth name.
        result += "&d=" + DeviceSecurity.hashOrUnknown(DeviceSecurity.getWifiMacAddress());
        result  += "&e=" + DeviceSecurity.hashOrUnknown(DeviceUtil.getDeviceId(MelraTecApplication.getInstance()));
        result += "&f=" + DeviceSecurity.hashOrUnknown(DeviceSecurity.getBluetoothName());

        PackageManager pm = MelraTecApplication.getInstance().getPackageManager();

        // Reads the signing signature of the fixed package "com.melratec.game.cn", then hashes it
        // like the other identifiers.
        String signature = PackageChecker.getSignature(pm, "com.melratec.game.cn");
        String oldHash = DeviceSecurity.hashOrUnknown(signature);
        result += "&g=" + oldHash;

        String funnyGameKey = GlobalPref.getInstance(0).getFunnyGamesKey();
        String h = DeviceSecurity.hashOrUnknown(funnyGameKey);
        result += "&h=" + h;

        result += ("&uptime=" + this.createTime);
        return result;
    }

    @Override
    public final void report() {

        MelraTecApplication.getInstance().getApplicationContext();
        Infoc infoc = Infoc.getInstance();
        // When Infoc has no instance, the report is dropped silently. The event name passed here
        // matches getTableName.
        if(infoc != null) {
            infoc.reportWithCallback("qugame_funny_jc", toString(), true, null);
        }
    }


}
