/*
 * Wraps android.util.Log at debug, info and error levels, prefixing each message with DLogger_; a
 * null message is logged as an empty string.
 */
package com.cmcm.download.util;

import android.util.Log;

public final class DLogger{
    
    public static void logDebug(String tag, String log){
    	Log.d(tag, formatTag(log));
    }
    
    public static void logInfo(String tag, String log){
    	Log.i(tag, formatTag(log));
    }
    
    public static void logError(String tag, String log){
    	Log.e(tag, formatTag(log));
    }
    
    private static String formatTag(String tag){
    	return tag == null ? "" : "DLogger_" + tag;
    }
    
}
