/*
 * Shares one application Context through a public static field; DownloadUtils passes it to its
 * lookups.
 */
package com.cmcm.download.util;

import android.content.Context;

public final class AppContextHolder {
    public static Context context;
}
