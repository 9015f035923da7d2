/*
 * Holds the log tag string that PolicyConfigLoader passes to AppLog.
 */
package ks.cm.antivirus.notification.internal;

public class LogTags {
    public static final String TAG = "d";
}
