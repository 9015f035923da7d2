package com.alterel.security.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * SIM and cell facts: subscriber id (IMSI), location area code and cell id. Each is "" (or -1)
 * when the phone state or location may not be read.
 */
public final class PhoneInfo {

    private PhoneInfo() {
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    private static GsmCellLocation gsmCell(Context context) {
        try {
            CellLocation location = telephony(context).getCellLocation();
            return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getLocationArea(Context context) {
        GsmCellLocation cell = gsmCell(context);
        return cell == null ? -1 : cell.getLac();
    }

    public static int getCellId(Context context) {
        GsmCellLocation cell = gsmCell(context);
        return cell == null ? -1 : cell.getCid();
    }
}
