/*
 * Holds the debug switch, parsed once at class load, that ReportBase reads.
 */
package com.cmcm.download;

public final class DownloadFlags {
    public static final boolean debug = Boolean.parseBoolean("true");
}
