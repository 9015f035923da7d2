/*
 * Reports a null argument by logging an error instead of throwing, so execution continues.
 */
package com.cmcm.ad.data.dataProviderCoordinator.util;

import android.util.Log;

public final class Assert2 {
    public static void assertNotNull(Object object) {
        if (object == null) {
            Log.e("ASSURE fail", "AssureNotNull");
        }
    }
}
