/*
 * Static checks of the device build: whether it looks like a MIUI ROM, its MIUI version name, and
 * whether the incremental build string has a given form.
 */
package com.cmcm.ad.common.util;

import android.os.Build;

import com.cmcm.ad.utils.rom.SystemProperties2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceUtil {
    /**
     * Returns true at the first build field that matches, in this order: DISPLAY
     * (case-insensitive), MODEL, DEVICE, MANUFACTURER (case-insensitive), PRODUCT. A null field is
     * skipped.
     */
    public static boolean isMiui() {
        String s = Build.DISPLAY;
        if(s != null && s.toUpperCase().contains("MIUI")) {
            return true;
        }
        
        s = Build.MODEL;
        if(s != null && s.contains("MI-ONE")) {
            return true;
        }
        
        s = Build.DEVICE;
        if(s != null && s.contains("mione")) {
            return true;
        }
        
        s = Build.MANUFACTURER;
        if(s != null && s.equalsIgnoreCase("Xiaomi")) {
        	return true;
        }
        
        s = Build.PRODUCT;
        if(s != null && s.contains("mione")) {
        	return true;
        }else{
        	return false;
        }
    }

    public static String getMiuiVersionName() {
    	// Falls back to "UNKNOWN" when the property is absent, and to an empty string if the
    	// lookup gives null.
    	String s = SystemProperties2.get("ro.miui.ui.version.name", "UNKNOWN");
    	if(s == null) {
    		return "";
    	}   	
    	
        return s;
    }

    public static boolean isMiuiV8() {
        return DeviceUtil.getMiuiVersionName().equalsIgnoreCase("V8");
    }

    public static boolean isNotJlbBuild() {
        try {
        	String s = SystemProperties2.get("ro.build.version.incremental", "UNKNOWN");
        	// matches() requires the whole string to fit, and the unescaped dot matches any
        	// character, so "JLB50.0" and "JLB51x0" both return false. "UNKNOWN" returns true, and
        	// any exception returns false.
        	Pattern p = Pattern.compile("JLB5\\d.0");
        	Matcher m = p.matcher(s);
        	if(m.matches()) {
        		return false;
        	}else {
        		return true;
        	}
        }
        catch(Exception ex) {
            return false;
        }
    }
}
