/*
 * Downloads an image with Volley and decodes it into a Bitmap no larger than the requested bounds.
 * parseNetworkResponse reads the image size first, computes a target size with getResizedDimension
 * (once per axis with the arguments swapped), decodes with a power-of-two sample size from
 * findBestSampleSize, then scales down exactly if the result is still too big. All decoding is
 * serialized on one static lock, and the result goes to the listener through deliverResponse.
 */
package com.cmcm.cn.loginsdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

public final class ImageRequest extends Request<Bitmap> {
    /**
     * Static, so it is shared by every instance: only one image decodes at a time across all
     * requests, which limits how much bitmap memory is held at once.
     */
    private static final Object LOCK = new Object();
    private final Response.Listener<Bitmap> listener;
    private final Bitmap.Config decodeConfig;
    private final int maxWidth;
    private final int maxHeight;
    private ImageView.ScaleType scaleType;

    @Override
    protected final void deliverResponse(Bitmap response) {
        Bitmap bitmap = response;
        this.listener.onResponse(bitmap);
    }

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, errorListener);
        // Volley retry policy: 1000 ms initial timeout, up to 2 retries, timeout doubled on each
        // retry.
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    }

    @Override
    public final Request.Priority getPriority() {
        // LOW priority lets the queue serve other pending requests before image downloads.
        return Request.Priority.LOW;
    }

    // Computes one target dimension of the image, keeping the aspect ratio according to the scale type.
    private static int getResizedDimension(int maxWidth, int maxHeight, int actualWidth, int actualHeight, ImageView.ScaleType scaleType) {
        // A zero bound means that axis is unconstrained; with both zero the image keeps its actual
        // size.
        if(maxWidth == 0 && maxHeight == 0) {
            return actualWidth;
        } else if(scaleType == ImageView.ScaleType.FIT_XY) {
            // FIT_XY stretches to the bound without keeping the aspect ratio.
            return maxWidth == 0?actualWidth:maxWidth;
        } else if(maxWidth == 0) {
            double scale = (double)maxHeight / (double)actualHeight;
            return (int)((double)actualWidth * scale);
        } else if(maxHeight == 0) {
            return maxWidth;
        } else {
            double ratio = (double)actualHeight / (double)actualWidth;
            // Example for bounds 100x100 and a 400x200 image: ratio is 0.5. With CENTER_CROP the
            // width call gives 50<100, so 100/0.5=200, and the swapped height call gives 100, so
            // 200x100 covers the box. With other types the width is 100 and the height call gives
            // 200>100, so 50, and 100x50 fits inside.
            return scaleType == ImageView.ScaleType.CENTER_CROP?((double)maxWidth * ratio < (double)maxHeight?(int)((double)maxHeight / ratio):maxWidth):((double)maxWidth * ratio > (double)maxHeight?(int)((double)maxHeight / ratio):maxWidth);
        }
    }

    @Override
    protected final Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        Response<Bitmap> result;
        synchronized(LOCK) {
            try {
                byte[] imageData = response.data;
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap;
                // With no bounds, decode once at full size using the requested pixel config.
                if(this.maxWidth == 0 && this.maxHeight == 0) {
                    options.inPreferredConfig = this.decodeConfig;
                    bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                } else {
                    // First pass reads only outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                    int actualWidth = options.outWidth;
                    int actualHeight = options.outHeight;
                    int desiredWidth = getResizedDimension(this.maxWidth, this.maxHeight, actualWidth, actualHeight, this.scaleType);
                    // Swapping width and height arguments lets the same helper compute the height.
                    int desiredHeight = getResizedDimension(this.maxHeight, this.maxWidth, actualHeight, actualWidth, this.scaleType);
                    options.inJustDecodeBounds = false;
                    // Second pass really decodes, subsampled by a power of two to stay at or above
                    // the desired size.
                    options.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
                    bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                    // Sampling only reaches powers of two, so an oversized result is scaled to the
                    // exact target and the larger bitmap is recycled.
                    if(bitmap != null && (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight)) {
                        Bitmap cacheEntry = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
                        bitmap.recycle();
                        bitmap = cacheEntry;
                    }
                }

                // decodeByteArray returns null for undecodable data, which is reported as a parse
                // error.
                if(bitmap == null) {
                    return Response.error(new ParseError(response));
                }

                // Cache headers from the HTTP response decide how Volley caches this result.
                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                result = Response.success(bitmap, entry);
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding is turned into a ParseError after logging
                // the byte count and URL, so the request fails rather than crashing the process.
                VolleyLog.e("Caught OOM for %d byte image, url=%s", new Object[]{Integer.valueOf(response.data.length), getUrl()});
                return Response.error(new ParseError(e));
            }
        }
        return result;
    }

    // Largest power of two that still keeps the decoded image at least as large as the desired size.
    private static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        // Example: a 400x200 image with desired size 100x50 gives ratio min(4,4)=4. The loop
        // doubles n while 2n<=4, so n goes 1, 2, 4, and the image decodes at 100x50.
        double ratio = Math.min((double)actualWidth / (double)desiredWidth, (double)actualHeight / (double)desiredHeight);

        float n;
        for(n = 1.0F; (double)(2.0F * n) <= ratio; n *= 2.0F) {
            ;
        }

        return (int)n;
    }
}
