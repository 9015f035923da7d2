/*
 * Receives the Volley load that EndCardView.bind starts for adData.imageUrl. It stores the loaded
 * bitmap weakly in the end card's companionBitmap, or clears that field on error.
 */
package com.cmcm.ad.ui.endcard;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;

final class CompanionImageListener implements ImageLoader.ImageListener {
    final EndCardView endCard;

    CompanionImageListener(final EndCardView prm) {
        this.endCard = prm;
    }

    /**
     * A response without a bitmap leaves companionBitmap as it was. Only a real bitmap replaces
     * it, and it is held weakly, so readers must test get() for null.
     */
    @Override
    public final void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
        if (response != null && response.getBitmap() != null) {
            final Bitmap bitmap = response.getBitmap();
            if (bitmap != null) {
                this.endCard.companionBitmap = new WeakReference<>(bitmap);
                return;
            }
            this.endCard.companionBitmap = null;
        }
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        // A failed load clears the field, so onCompletion falls back to the video frame for the
        // side image.
        this.endCard.companionBitmap = null;
    }
}
