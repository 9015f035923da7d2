package com.cmcm.ad.ui.bitmapcache;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * An ImageView that loads its image from a URL through BitmapCacheManager.
 */
public class AsyncImageView extends NetworkImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, BitmapCacheManager.getInstance().getImageLoader());
    }
}
