/*
 * Stand-in for the native-ad adapter SDK class of the same name (wrapper over the Baidu and GDT
 * native ad SDKs): a plain replacement with only the members the app calls. It serves one
 * placeholder ad and bills nothing.
 */
package com.adsdk.nativead;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAdData {
    public String title;
    public String iconUrl;
    public String imageUrl;
    public String packageName;
    public List<String> imageList = new ArrayList<String>();
    public boolean isDownloadApp;
    public boolean isAppType;
    public boolean adAvailable = true;
    private int impressions;
    private int clicks;

    public NativeAdData() {
    }

    /**
     * A placeholder ad built from the placement it was asked for.
     */
    public NativeAdData(String vendor, String placementId) {
        this.title = vendor + " placeholder ad";
        this.iconUrl = "placeholder://" + vendor + "/" + placementId + "/icon.png";
        this.imageUrl = "placeholder://" + vendor + "/" + placementId + "/image.png";
        this.imageList.add(this.imageUrl);
        this.packageName = "";
    }

    public void recordImpression(View view) {
        impressions++;
    }

    public void handleClick(View view) {
        clicks++;
    }

    public int getImpressions() {
        return impressions;
    }

    public int getClicks() {
        return clicks;
    }
}
