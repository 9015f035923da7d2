/*
 * Collects device and environment attributes: brand, model, SIM country and network codes, device
 * identifier, Android ID, display density and size, SDK level, MAC address and root indicators.
 * Most values live in static fields declared near the end of the class and are filled lazily. On
 * the first call, each getter sees its field empty or at a marker value, queries the platform
 * through the SDK core's application context, and stores the result for later calls. The numeric
 * MCC and MNC getters build on the string getters, and getEncryptedAttach builds on getImei. The
 * fields are not synchronized, so concurrent first calls may each perform the lookup.
 */
package com.cmcm.ad.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.device.HexUtils;
import com.cmcm.ad.utils.rom.SystemProperties2;

public final class DeviceInfo {
	public static String getBrand() {
		if (TextUtils.isEmpty(brand)) {
			// Reads the brand system property, going through getSystemProperty's fallbacks when it
			// comes back empty.
			brand = getSystemProperty("ro.product.brand", "unknow");
		}
		return brand;
	}

	/**
	 * 获取机型
	 */
	public static String getModel() {
		if (TextUtils.isEmpty(model)) {
			model = getSystemProperty("ro.product.model", "unknow");
		}
		return model;
	}

	/**
	 * Returns the property value. If that is empty it returns Build.MODEL, whatever the key, and
	 * it returns defaultValue only when both are empty.
	 */
	private static String getSystemProperty(String key, String defaultValue) {
		String value = SystemProperties2.get(key, defaultValue);
		//当传进去的key值没有对应的系统属性，这里通过android.os.Build兜底一下
		if (TextUtils.isEmpty(value)) {
			value = android.os.Build.MODEL;
		}
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		return defaultValue;
	}
    
    /**
     * mcc获取
     *
     * @return
     */
    public static String getMccString() {
        String result = mccString;
        // The first three characters of the SIM operator string form the MCC; for operator
        // "310260" this gives "310". Only a string of at least three characters is cached, so with
        // no SIM the query repeats on every call.
        if (TextUtils.isEmpty(mccString)) {
            TelephonyManager tmanager = (TelephonyManager) AdSdkCore.getInstance().
                    getAppInfo().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tmanager.getSimOperator();
            if (operator != null && operator.length() >= 3) {
                String temp = operator.substring(0, 3);
                result = temp;
                mccString = temp;
            }
            return result;
        }
        return mccString;
    }

    /**
     * mnc获取
     *
     * @return
     */
    public static String getMncString() {
        String result = mncString;
        if (TextUtils.isEmpty(mncString)) {
            TelephonyManager tmanager = (TelephonyManager) AdSdkCore.getInstance().
                    getAppInfo().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tmanager.getSimOperator();
            // The MNC is everything after the third character and needs at least five characters
            // in total. For example, "310260" gives "260" and "31026" gives "26".
            if (operator != null && operator.length() >= 5) {
                String temp = operator.substring(3);
                result = temp;
                mncString = temp;
            }
            return result;
        }
        return mncString;
    }

    /**
     * Returns the cached number when it is non-zero; otherwise it parses getMccString. A parse
     * failure or a missing SIM leaves 0, so the next call tries again.
     */
    public static int getMcc() {
        int result = mcc;
        if (mcc != 0) {
            return result;
        }
        String resultString = getMccString();
        if (!TextUtils.isEmpty(resultString)) {
            try {
                result = Integer.parseInt(resultString);
                mcc = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Works the same way as getMcc, parsing getMncString and caching only a successful non-zero
     * result.
     */
    public static int getMnc() {
        int result = mnc;
        if (mnc != 0) {
            return result;
        }
        String resultString = getMncString();
        if (!TextUtils.isEmpty(resultString)) {
            try {
                result = Integer.parseInt(resultString);
                mnc = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取imei
     *
     * @return
     */
    public static String getImei() {
        String result = imei;
        // The device identifier is read once. An exception is turned into an empty string, which
        // falls through to the random fallback below.
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) AdSdkCore.getInstance()
                        .getAppInfo().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
                imei = "";
            }
            result = imei;
        }
        if (TextUtils.isEmpty(imei)) {
            // When no identifier is available, a random four-digit string is cached in its place.
            // nextInt(9999) gives 0..9998, % 9000 maps that to 0..8999, and +1000 gives
            // 1000..9999; for example, 9500 % 9000 + 1000 = 1500.
            imei = "" + (new Random().nextInt(9999) % 9000 + 1000);
            result = imei;
        }
        return result;
    }

    /**
     * Encrypts "attach=" plus getImei using DES in ECB mode with PKCS5 padding and a key
     * hex-decoded from the key string, then caches the hex-encoded ciphertext. The listed crypto
     * exceptions propagate to the caller, and once the value is cached it is returned unchanged on
     * later calls.
     */
    public static String getEncryptedAttach() throws java.io.UnsupportedEncodingException,
            java.security.InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        if (TextUtils.isEmpty(encryptedAttach)) {
            String key = "";
            String attach = "attach=" + getImei();
            byte[] xorKey = key.getBytes();
            byte[] inputData = attach.getBytes("UTF-8");
            byte[] secretKey = HexUtils.fromHex(new String(xorKey));
            SecretKey skey;
            DESKeySpec dks = new DESKeySpec(secretKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            skey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            byte[] encryptedData = cipher.doFinal(inputData);
            encryptedAttach = HexUtils.toHex(encryptedData);
        }
        return encryptedAttach;
    }

    /**
     * 获取安卓id
     */
    public static String getAndroidId() {
        // While the field is empty, each call queries the settings provider through the SDK's
        // context, and any exception yields the empty string.
        if (TextUtils.isEmpty(androidId)) {
            try {
                return Settings.System.getString(AdSdkCore.getInstance().getAppInfo().getContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                return "";
            }
        } else {
            return androidId;
        }
    }

    public static float getDensity() {
        // 320.0f is the field's initial value and marks "not yet read". A device whose real
        // density is exactly 320 therefore re-reads the metrics on each call, getting the same
        // result.
        if (density == 320.0f) {
            Context context = AdSdkCore.getInstance().getAppInfo().getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
        return density;
    }

    public static int getSdkVersion() {
        // 0 marks "not yet read". Build.VERSION.SDK_INT is always positive, so the read happens
        // only once.
        if (sdkVersion == 0) {
            sdkVersion = Build.VERSION.SDK_INT;
        }
        return sdkVersion;
    }

    public static String getScreenResolution() {
        // Built once from the display metrics of the SDK's application context and then cached.
        if (TextUtils.isEmpty(screenResolution)) {
            Context context = AdSdkCore.getInstance().getAppInfo().getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenResolution = String.format(Locale.US, "", dm.heightPixels, dm.widthPixels);
        }
        return screenResolution;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // The status bar height is looked up by name as the platform's status_bar_height
        // dimension. A resource id of 0 means it was not found, and the result stays 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }
        return statusBarHeight;
    }

    public static boolean isConfigFlagOne() {
        AdSdkCore.getInstance().getSettingsSource();
        return false;
    }

    public static boolean isConfigFlagTwo() {
        AdSdkCore.getInstance().getSettingsSource();
        return false;
    }

    /**
     * Reads the whole text of the asset named by the settings source's server URL value. It throws
     * RuntimeException when that name is empty or the asset yields no text.
     */
    public static String readHostConfig(Context context) {
        String giveMeNdConfigName = AdSdkCore.getInstance().getSettingsSource()
                .getServerUrl();

        AdSdkCore.getInstance().getAppInfo();

        if (TextUtils.isEmpty(giveMeNdConfigName)) {
            throw new RuntimeException("AbstractDependFactory [creteHostInfo] giveMeTianMaConfigName is empty");
        }
        String cfgString = readAssetText(context, giveMeNdConfigName);
        if (TextUtils.isEmpty(cfgString)) {
            throw new RuntimeException("CommonUtils [readLocalCfg] is empty, please check " +
                    "assets dir has file :" + giveMeNdConfigName);
        }
        return cfgString;
    }

    /**
     * Concatenates every line of the asset with no line separators between them. On any exception
     * it logs and returns whatever was read so far, which may be the empty string; it returns null
     * only for a null context.
     */
    private static String readAssetText(Context context, String assetName) {
        if (context == null) {
            return null;
        }
        StringBuilder strRead = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(assetName)));
            String line;
            while ((line = bf.readLine()) != null) {
                strRead.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strRead.toString();
    }

    public static String getMacAddress() {
        StringBuffer buf = new StringBuffer();
        try {
            // Tries a first interface name, then "wlan0". It returns the empty string when neither
            // interface exists, when the interface has no hardware address, or when a
            // SocketException occurs.
            NetworkInterface intf = NetworkInterface.getByName("");
            if (intf == null) {
                intf = NetworkInterface.getByName("wlan0");
            }
            if (intf == null) {
                return "";
            }
            byte[] mac_bytes = intf.getHardwareAddress();
            if (mac_bytes == null) {
                return "";
            }
            for (byte b : mac_bytes) {
                buf.append(String.format("", b));
            }
            if (buf.length() > 0) {
                // Removes the last character of the string built by the per-byte formatting.
                buf.deleteCharAt(buf.length() - 1);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
        return buf.toString();
    }

    /**
     * Each byte of msg, encoded in the platform default charset, is XORed with the key byte at the
     * same index modulo the key length, so the key repeats across the message. For example, with a
     * 3-byte key, message byte 4 uses key byte 1.
     */
    public static byte[] xorEncode(String msg) {
        String key = "";
        byte[] keyBytes = key.getBytes();
        byte[] contentBytes = msg.getBytes();
        byte[] result = new byte[contentBytes.length];
        for (int i = 0; i < contentBytes.length; i++) {
            result[i] = (byte) (contentBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }

    /**
     * Lazily filled caches for the getters above. Empty or 0 means not yet read, except for
     * density, whose marker is 320.
     */
    private static String brand;
    private static String model;
    private static String mccString;
    private static String mncString;
    private static int mcc;
    private static int mnc;
    private static String imei;
    private static String encryptedAttach;
    private static String androidId;
    private static float density = 320.0f;
    private static String screenResolution;
    private static int sdkVersion;

    public static boolean isRooted() {
        try {
            // Reports root when an su binary exists at either of two fixed system paths; any
            // exception during the check counts as not rooted.
            if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
