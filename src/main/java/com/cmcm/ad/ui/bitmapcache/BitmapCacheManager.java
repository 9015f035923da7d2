package com.cmcm.ad.ui.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Loads ad images over the network with Volley and keeps the decoded bitmaps in a memory LRU
 * cache of an eighth of the heap.
 */
public final class BitmapCacheManager {
    private static volatile BitmapCacheManager instance;
    private static Context appContext;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static BitmapCacheManager getInstance() {
        if (instance == null) {
            synchronized (BitmapCacheManager.class) {
                if (instance == null) {
                    instance = new BitmapCacheManager(appContext);
                }
            }
        }
        return instance;
    }

    private BitmapCacheManager(Context context) {
        if (context == null) {
            throw new IllegalStateException("BitmapCacheManager.init(Context) has not been called");
        }
        requestQueue = Volley.newRequestQueue(context);
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Shows the image at url in imageView once it is loaded; a view reused for another url
     * before the answer arrives keeps its new image.
     */
    public void loadImage(final ImageView imageView, final String url) {
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        imageView.setTag(imageView.getId(), url);
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null && url.equals(imageView.getTag(imageView.getId()))) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
