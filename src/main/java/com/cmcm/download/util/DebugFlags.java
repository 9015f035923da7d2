/*
 * Copies DownloadFlags.debug into a constant that gates verbose logging in DownloadFileUtils.
 */
package com.cmcm.download.util;

import com.cmcm.download.DownloadFlags;

public final class DebugFlags {
  public static final boolean DEBUG = DownloadFlags.debug;
}
