/*
 * Mutable static switches, read and written process-wide without synchronization; versionCode
 * starts at 0, and release is the only build-type flag on by default.
 */
package app.sdk;

public final class SdkFlags {

    public static int logLevel = 1;
    public static boolean debugMode = false;
    public static boolean analyticsEnabled = true;
    public static boolean verbose = false;
    public static boolean crashReporting = false;
    public static boolean testMode = false;
    public static boolean offlineMode = false;
    public static int versionCode;
    public static boolean alpha = false;
    public static boolean beta = false;
    public static boolean productEnv = false;
    public static boolean release = true;
    public static boolean debug = false;
}
