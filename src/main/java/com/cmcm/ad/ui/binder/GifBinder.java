package com.cmcm.ad.ui.binder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.view.widget.GifImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Description: Ad binder for gif type ad
 */

public final class GifBinder extends AdBinder {
    protected GifImageView gifView;
    public GifDrawable gifDrawable;
    /**
     * Upper bound for the loop count. Larger values are clamped to 65535 below.
     */
    private int loopCount = 65535;
    private AdItem ad;

    /**
     * Bind native ad data to binder views.
     *
     * @param ad native ad data instance.
     */
    @Override
    public final void bindAd(AdItem ad) {
        // Stored before the readiness check, because isReady tests it.
        this.ad = ad;
        if (!isReady()) {
            return;
        }

        String gifUrl = ad.getAdvertiser();
        if (TextUtils.isEmpty(gifUrl)) {
            return;
        }

        // The view's tag holds the URL of the GIF it shows. The same URL resumes that drawable
        // instead of decoding again.
        if (gifUrl.equals(gifView.getTag())) {
            Drawable drawable = gifView.getDrawable();
            if (drawable != null && drawable instanceof GifDrawable) {
                gifDrawable = (GifDrawable) drawable;
                if (!gifDrawable.isPlaying() && gifDrawable != null) {
                    gifDrawable.start();
                }
            }
            return;
        }
        try {

            if (gifDrawable != null) {
                gifDrawable.stop();
                // release the old drawable's handler and frame buffers
                GifDrawable oldDrawable = gifDrawable;
                oldDrawable.recycle();
                gifDrawable = null;
            }

            gifDrawable = new GifDrawable(gifUrl);
            gifView.setImageDrawable(gifDrawable);
            // The tag is set only after the drawable is shown. If decoding throws, the tag is
            // unchanged and the next bind with this URL tries again.
            gifView.setTag(gifUrl);
            if (loopCount > 65535) {
                gifDrawable.setLoopCount(65535);
            } else {
                gifDrawable.setLoopCount(loopCount);
            }
            gifDrawable.start();
        } catch (Throwable e) {
            e.printStackTrace();
            // drop the recycled drawable so the view does not keep showing it
            gifView.setImageDrawable(null);
            gifView.setTag(null);
            ad.getImageUrl();
        }

    }

    /**
     * Set gif image view for displaying ad gif.
     *
     * @param gifView gif image view instance.
     */
    public final void setGifView(GifImageView gifView) {
        this.gifView = gifView;
    }

    /**
     * Is binder ready for binding native ad data.
     *
     * @return Is binder ready for binding native ad data.
     */
    @Override
    public final boolean isReady() {
        if (ad == null || gifView == null) {
            return false;
        }
        return true;
    }

}
