package com.alterel.security.util;

import android.content.Intent;

public final class IntentChecker {

    /**
     * False for a null intent or unreadable extras. True even when the extra is absent.
     */
    public static boolean hasSecurityCheckExtra(final Intent intent) {
        try {
            // Reading an extra forces the extras to be unparceled, which throws on malformed data
            intent.getStringArrayExtra("SecurityCheck");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
