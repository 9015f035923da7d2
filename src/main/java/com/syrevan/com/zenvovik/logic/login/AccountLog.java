package com.syrevan.com.zenvovik.logic.login;

import android.util.Log;

/**
 * Log of the account login service, and the IV that AesBase64Codec uses for the stored account.
 */
public final class AccountLog {

    private static final String TAG = "AccountLogin";

    /** AES-CBC IV (16 bytes); a placeholder like the codec's keys. */
    public static final byte[] KEY_BYTES = "YOUR_ACCOUNT_IV_".getBytes();

    private AccountLog() {
    }

    public static void log(String fmt, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? fmt : String.format(fmt, args));
    }
}
