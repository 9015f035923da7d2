/*
 * Stand-in for the native-ad adapter SDK class of the same name (wrapper over the Baidu and GDT
 * native ad SDKs): a plain replacement with only the members the app calls. It serves one
 * placeholder ad and bills nothing.
 */
package com.adsdk.data;

public class NativeAdData extends com.adsdk.nativead.NativeAdData {
    public NativeAdData(String vendor, String placementId) {
        super(vendor, placementId);
    }
}
