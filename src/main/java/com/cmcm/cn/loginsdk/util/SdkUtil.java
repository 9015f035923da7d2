/*
 * Gathers static helpers for login requests: device-based hashes, HMAC signatures, phone checks,
 * stream reading, network state and pixel sizes. Both createHash variants write the volatile
 * mLastHash, and getLastHash reads back whichever one ran last; signUrlSafe likewise records its
 * result in mLastSig. The device signature chain goes from getAndroidId to getDeviceIdMd5, then
 * through getHashKey, hmacSha256 and md5Hex in getSignature. Most failures are absorbed: methods
 * print the stack trace and return an empty string, null or false instead of throwing.
 */
package com.cmcm.cn.loginsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SdkUtil {

    /**
     * Holds "" until a createHash call succeeds; a failed hash returns "" and leaves it unchanged.
     */
    private static volatile String mLastHash = "";
    private static volatile String mLastSig = "";
    private static String mAndroidId = null;

    public static String getLastHash() {
        return mLastHash;
    }

    /**
     * Builds a one-off 32-character uppercase hex MD5 from a random five-digit challenge, a random
     * UUID, the device ANDROID_ID and appKey, so repeated calls with the same arguments give
     * different hashes.
     */
    public static String createHash(final Context context, final String appKey) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        final String uuid = UUID.randomUUID().toString();
        final Random rand = new Random();
        // nextInt(90000) yields 0 to 89999, so the challenge always lies between 10000 and 99999.
        final int randChallenge = rand.nextInt(90000) + 10000;

        String device_id = null;

        try {
            // A missing id or a failed lookup is replaced by the fixed marker "NoAndroidId", so
            // the hash can still be built.
            device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (device_id == null) {
                device_id = "NoAndroidId";
            }
        } catch (Exception e) {
            device_id = "NoAndroidId";
        }

        final String accu = Integer.toString(randChallenge) + uuid + device_id + appKey;

        MessageDigest instance = null;
        // If MD5 or UTF-8 is unavailable, the method returns "" and mLastHash is left unchanged.
        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        try {
            instance.update(accu.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        final byte atob_byte[] = instance.digest();

        final char ret[] = new char[atob_byte.length * 2];
        for (int i = 0, j = 0; i < atob_byte.length; i++) {
            // The byte is sign-extended before the shift, so the mask is needed: byte 0xA3 (-93)
            // shifts to 0x0FFFFFFA and masks to 10, giving 'A', and the low nibble then gives '3'.
            ret[j++] = hexArray[(atob_byte[i] >>> 4) & 0x0F];
            ret[j++] = hexArray[atob_byte[i] & 0x0F];
        }

        mLastHash = new String(ret);
        return mLastHash;
    }

    /**
     * Re-hashes a seed (the last hash) with the app salt: the uppercase hex MD5 of seed + salt
     * becomes the new last hash. Returns "" and leaves the last hash as it was if MD5 or UTF-8 is
     * unavailable.
     */
    public static String createHash(final String seed, final String salt) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        final byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest((seed + salt).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
        final char[] ret = new char[digest.length * 2];
        for (int i = 0, j = 0; i < digest.length; i++) {
            ret[j++] = hexArray[(digest[i] >>> 4) & 0x0F];
            ret[j++] = hexArray[digest[i] & 0x0F];
        }
        mLastHash = new String(ret);
        return mLastHash;
    }

    public static boolean isValidPhone(final String phone) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(phone)) {
            // Accepts exactly 11 digits that start with one of the listed prefixes: 13812345678
            // matches "138" and then eight digits, while 12812345678 fails. Null or empty input
            // gives false.
            final String expression = "^((13[0-9])|(14[57])|(15[0-35-9])|(17[035-8])|(18[0-9])|166|198|199|(147))\\d{8}$";
            final CharSequence inputStr = phone;
            final Pattern pattern = Pattern.compile(expression);
            final Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;

    }

    /**
     * Computes an HMAC-SHA1 of data under key and returns it in URL-safe Base64. '+' becomes '-',
     * '/' becomes '_' and the '=' padding is dropped, so the 20-byte MAC becomes 27 characters
     * instead of 28.
     */
    public static String signUrlSafe(final String data, final String key) {
        if ("".equals(data)) {
            return "";
        }

        byte[] sigBytes = null;

        try {
            sigBytes = hmacSha1(data.getBytes("UTF-8"), key.getBytes("UTF-8"));
        } catch (final InvalidKeyException e) {
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Stays null if the MAC could not be computed; only a successful signature is recorded in
        // mLastSig, and empty data returns "" without touching it.
        String signature = null;
        if (sigBytes != null) {
            signature = Base64.encodeToString(sigBytes, Base64.NO_WRAP);
            signature = signature.replace('+', '-');
            signature = signature.replace('/', '_');
            signature = signature.replace("=", "");
            mLastSig = signature;
        }
        return signature;
    }

    /**
     * Gives the same result as signUrlSafe but never writes mLastSig.
     */
    public static String signUrlSafeQuiet(final String data, final String key) {
        if ("".equals(data)) {
            return "";
        }

        byte[] sigBytes = null;
        try {
            sigBytes = hmacSha1(data.getBytes("UTF-8"), key.getBytes("UTF-8"));
        } catch (final InvalidKeyException e) {
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String signature = null;
        if (sigBytes != null) {
            signature = Base64.encodeToString(sigBytes, Base64.NO_WRAP);
            signature = signature.replace('+', '-');
            signature = signature.replace('/', '_');
            signature = signature.replace("=", "");
        }
        return signature;
    }

    private static byte[] hmacSha1(final byte[] value, final byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        final SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        byte[] rawHmac = mac.doFinal(value);
        return rawHmac;
    }

    /**
     * Copies the whole stream into memory in 8 KB chunks and returns null after an IOException.
     * Closing the buffered wrapper in finally also closes the caller's stream.
     */
    public static byte[] readAllBytes(final InputStream stream) {
        final BufferedInputStream bis = new BufferedInputStream(stream);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final BufferedOutputStream bos = new BufferedOutputStream(baos);
        final int BUFFER = 8192;
        final byte[] buffer = new byte[BUFFER];
        try {
            int count = 0;
            while ((count = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, count);
                count = 0;
            }
            // The flush moves the last buffered chunk into baos before its bytes are copied out.
            bos.flush();
            return baos.toByteArray();
        } catch (final IOException ignore) {
            ignore.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (final IOException wontHappen) {
                wontHappen.printStackTrace();
            }
            try {
                bis.close();
            } catch (final IOException wontHappen) {
                wontHappen.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns "" on any failure, including null data, because the Throwable catch absorbs the
     * resulting NullPointerException.
     */
    public static String toUtf8String(final byte[] data) {
        String ret;
        try {
            ret = new String(data, "UTF-8");
        } catch (final UnsupportedEncodingException wontHappen) {
            ret = "";
            wontHappen.printStackTrace();
        } catch (Throwable t) {
            ret = "";
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true for a null context, or when the package name equals the fixed id string.
     */
    public static boolean isMguardApp(Context context) {
        boolean ret = false;

        if (context == null) {
            ret = true;
        } else {
            String slotId = "com.alterel.mguard_cn";

            String packageName = context.getPackageName();

            ret = slotId.equals(packageName);
        }
        return ret;
    }

    /**
     * Returns false for a null context, when there is no active network, when the lookup fails, or
     * when the network is not yet connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        try {
            ni = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ni != null && ni.isConnected();
    }

    public static int dp180ToPx(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.625 gives 472.5,
        // plus 0.5 is 473.0, so 473 rather than 472.
        float px = 180 * (metrics.density) + 0.5f;
        return (int) px;
    }

    /**
     * Returns the lowercase 32-character MD5 of the device id, 32 zeros when the id is empty so
     * the length stays the same, or null if MD5 fails.
     */
    public static String getDeviceIdMd5(final Context context) {
        String md5DeviceId = null;

        String deviceId = getAndroidId(context);

        if (TextUtils.isEmpty(deviceId)) {
            StringBuilder md5 = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                md5.append('0');
            }
            md5DeviceId = md5.toString();
        } else {
            md5DeviceId = md5Hex(deviceId);
        }
        return md5DeviceId;
    }

    public static String getAndroidId(final Context context) {
        // An id cached in mAndroidId wins; otherwise the setting is read on every call without
        // being stored, and any exception gives "".
        if (TextUtils.isEmpty(mAndroidId)) {
            try {
                return android.provider.Settings.System.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                return "";
            }
        }
        return mAndroidId;
    }

    public static String getHashKey(final Context context) {
        // Appends a fixed eight-character suffix, so the key is normally 40 characters.
        return getDeviceIdMd5(context) + "12345678";
    }

    /**
     * Encodes both strings with the platform default charset and returns lowercase hex, 64
     * characters for the 32-byte MAC, or "" on any failure.
     */
    private static String hmacSha256(final String value, final String key) {
        String ret = "";
        try {
            final Mac macSHA265 = Mac.getInstance("HmacSHA256");
            macSHA265.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));

            final byte[] hmac = macSHA265.doFinal(value.getBytes());
            ret = toHex(hmac);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String toHex(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; ++i) {
            // Masking with 0xFF keeps negative bytes in the range 0 to 255; a single digit such as
            // "a" for 10 is padded to "0a".
            final String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }

        return sb.toString().toLowerCase();
    }

    /**
     * Hashes the default-charset bytes of s and returns lowercase hex, or null if MD5 is
     * unavailable or s is null.
     */
    private static String md5Hex(final String s) {
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(s.getBytes());
        } catch (Exception ex) {
            return null;
        }
        final byte[] byteHash = algorithm.digest();

        if (null == byteHash) {
            return null;
        }

        final String hexDigits = "0123456789abcdef";
        final int byteSize = byteHash.length;
        final StringBuilder hash = new StringBuilder(byteSize * 2);

        for (int i = 0; i < byteSize; i++) {
            // Masking before the shift avoids sign extension: 0xA3 gives 0xA0, which shifts to 10
            // and becomes 'a', and the low nibble then gives '3'.
            hash.append(hexDigits.charAt((byteHash[i] & 0xf0) >>> 4));
            hash.append(hexDigits.charAt(byteHash[i] & 0x0f));
        }

        return hash.toString();
    }

    public static String getSignature(final Context context) {
        // Signs the device MD5 with a key derived from that same MD5 using HMAC-SHA256, then
        // MD5-hashes the 64-character hex result down to 32 characters.
        return md5Hex(hmacSha256(getDeviceIdMd5(context), getHashKey(context)));
    }

    /**
     * Returns null instead of throwing for a null context or resource id 0; any other id goes
     * straight to getString.
     */
    public static String getStringOrNull(final Context context, final int id) {
        if (null == context) {
            return null;
        }
        if (id == 0) { //Invalid resource id
            return null;
        }
        return context.getString(id);
    }

}
