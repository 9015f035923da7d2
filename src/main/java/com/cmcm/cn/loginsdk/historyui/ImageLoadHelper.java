/*
 * Builds a Volley ImageLoader over a BitmapMemoryCache, giving each instance its own request queue
 * from the given context.
 */
package com.cmcm.cn.loginsdk.historyui;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cmcm.cn.loginsdk.util.cache.BitmapMemoryCache;

public class ImageLoadHelper {

    /**
     * One eighth of totalMemory, the currently allocated heap, read once when the class loads.
     */
    private static final int MAX_SIZE = (int)(Runtime.getRuntime().totalMemory() / 8);
    private BitmapMemoryCache bitmapCache;
    private ImageLoader mImageLoader;
    public ImageLoadHelper(Context context){
        // A null context leaves both fields null, so getImageLoader returns null.
        if (context == null) {
            return;
        }
        if (bitmapCache == null) {
            bitmapCache = new BitmapMemoryCache(MAX_SIZE);
        }
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(Volley.newRequestQueue(context),bitmapCache);
        }
    }
    public ImageLoader getImageLoader(){
        return mImageLoader;
    }
}
