/*
 * Stand-in for the Pangle (TT) ad SDK class of the same name: a plain replacement with only the
 * members the app calls. It serves one placeholder ad and bills nothing.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One placeholder feed ad: a large image that opens a landing page. Showing the registered view
 * reports onAdShow; a click on it reports onAdClicked.
 */
public class TTFeedAd implements TTNativeAd {
    public static final int IMAGE_MODE_SMALL_IMG = 2;
    public static final int IMAGE_MODE_LARGE_IMG = 3;

    private final String title;
    private final String description;
    private final TTImage icon;
    private final List<TTImage> images = new ArrayList<TTImage>();
    private TTAppDownloadListener downloadListener;

    TTFeedAd(String codeId, int index, int width, int height) {
        this.title = "Placeholder ad " + (index + 1);
        this.description = "Placeholder ad for slot " + codeId;
        this.icon = new TTImage(64, 64, "placeholder://tt/" + codeId + "/icon.png");
        this.images.add(new TTImage(width > 0 ? width : 690, height > 0 ? height : 388,
                "placeholder://tt/" + codeId + "/" + index + ".png"));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public TTImage getIcon() {
        return icon;
    }

    @Override
    public List<TTImage> getImageList() {
        return images;
    }

    @Override
    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    @Override
    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        listener.onAdShow(this);
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTFeedAd.this);
                }
            });
        }
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
