/*
 * Stand-in for the GDT native-ad adapter class of the same name: a plain replacement with only
 * the members the app calls. It serves one placeholder ad and bills nothing.
 */
package com.gdtsdk.callback;

import com.adsdk.callback.AdError;

public class GdtAdError extends AdError {
    public GdtAdError(int code) {
        super(code);
    }
}
