/*
 * Receives the Volley load that EndCardView.bind starts for the chosen companion's first static
 * resource. It stores the loaded bitmap weakly in mainBitmap, which onCompletion prefers for the
 * video frame.
 */
package com.cmcm.ad.ui.endcard;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;

final class MainImageListener implements ImageLoader.ImageListener {
    final EndCardView endCard;

    MainImageListener(final EndCardView prm) {
        this.endCard = prm;
    }

    @Override
    public final void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
        if (response != null && response.getBitmap() != null) {
            final Bitmap bitmap = response.getBitmap();
            if (bitmap != null) {
                this.endCard.mainBitmap = new WeakReference<>(bitmap);
                return;
            }
            this.endCard.mainBitmap = null;
        }
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        // An error clears mainBitmap, so onCompletion extracts a frame from the video instead.
        this.endCard.mainBitmap = null;
    }
}
