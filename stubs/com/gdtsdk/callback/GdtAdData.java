/*
 * Stand-in for the GDT native-ad adapter class of the same name: a plain replacement with only
 * the members the app calls. It serves one placeholder ad and bills nothing.
 */
package com.gdtsdk.callback;

import com.adsdk.nativead.NativeAdData;

public class GdtAdData extends NativeAdData {
    public GdtAdData(String placementId) {
        super("gdt", placementId);
    }
}
