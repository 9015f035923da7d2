/*
 * Shows an ad's animated GIF in a GifImageView supplied through setGifView. bind keeps the ad item
 * and, once both are present, reads the GIF source from the item's advertiser field. The view's
 * tag records which source is showing, so a repeat bind only restarts a stopped drawable, while a
 * new source recycles the old drawable and decodes, loops and starts a new one. pause, resume and
 * release stop, restart and recycle whatever drawable is current.
 */
package com.cmcm.ad.ui.adprocessor;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.view.widget.GifImageView;

import pl.droidsonroids.gif.GifDrawable;

public final class GifStyle extends AdStyle {

    protected GifImageView gifView;
    public GifDrawable gifDrawable;
    private int loopCount = 0xFFFF;
    private AdItem adData;

    @Override
    public final void bind(AdItem adItem) {
        this.adData = adItem;
        if (isReady() == false) return;

        String gifUrl = adData.getAdvertiser();
        if (TextUtils.isEmpty(gifUrl)) return;

        if (gifUrl.equals(gifView.getTag())) {
            // Adopting the drawable already in the view lets pause, resume and release act on it
            // without decoding the file again.
            Drawable drawable = gifView.getDrawable();
            if (drawable != null && drawable instanceof GifDrawable) {
                gifDrawable = (GifDrawable) drawable;
                if (gifDrawable.isPlaying() == false) {
                    resume();
                }
            }
            return;
        }
        try {
            release();
            gifDrawable = new GifDrawable(gifUrl);
            gifView.setImageDrawable(gifDrawable);
            gifView.setTag(gifUrl);

            // The loop count is capped at 0xFFFF; with the field's fixed default of 0xFFFF, that
            // value is what gets set.
            if (loopCount > 0xFFFF) {
                gifDrawable.setLoopCount(0xFFFF);
            } else {
                gifDrawable.setLoopCount(loopCount);
            }

            gifDrawable.start();
        }catch (Throwable e) {
            // On any failure the image and tag are cleared, so the next bind with the same source
            // tries to decode again.
            e.printStackTrace();
            gifView.setImageDrawable(null);
            gifView.setTag(null);
            adItem.getIconUrl();
        }
    }

    @Override
    public final void pause() {
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    @Override
    public final void resume() {
        if (gifDrawable != null) {
            gifDrawable.start();
        }
    }

    @Override
    public final void release() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    public final void setGifView(GifImageView view) {
        gifView = view;
    }

    @Override
    public final boolean isReady() {
        return adData != null && gifView != null;
    }
}
