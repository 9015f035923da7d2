/*
 * Decodes "package" Uris into icons from the package manager: with no path, it returns the
 * application icon of the host package; with a path, it returns the activity icon of the component
 * named by host and path. A failed lookup prints its stack trace and yields null. The returned
 * resource reports the bitmap's byte size to Glide and never recycles the drawable.
 */
package app.glide.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;
import com.drarivik.log.AppLog;

final class PackageIconDecoder implements ResourceDecoder {

    @Override
    public final Resource<Drawable> decode(Object model, int width, int height, Options options) {
        return loadIcon((Uri) model);
    }

    @Override
    public final boolean handles(Object model, Options options) {
        return "package".equals(((Uri) model).getScheme());
    }

    private final Context context;

    PackageIconDecoder(Context context) {
        this.context = context;
    }

    private Resource<Drawable> loadIcon(final Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        Drawable drawable = null;
        if (TextUtils.isEmpty(path)) {
            try {
                drawable = context.getPackageManager().getApplicationIcon(host);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            path = path.substring(1);
            ComponentName componentName = new ComponentName(host, path);
            try {
                drawable = context.getPackageManager().getActivityIcon(componentName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (drawable == null) {
            // A null result tells Glide this decoder produced nothing for the Uri.
            return null;
        }
        return new DrawableResource<Drawable>(drawable) {

            @Override
            public final Class<Drawable> getResourceClass() {
                return Drawable.class;
            }

            @Override
            public final int getSize() {
                // Only bitmap-backed drawables have a measurable size; other drawables count as 1,
                // and so do recycled bitmaps, whose size is no longer read.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap.isRecycled()) {
                        AppLog.info("AppIconDecoder",
                                "bitmap is recycled. uri=" + uri);
                        return 1;
                    }
                    return Util.getBitmapByteSize(bitmap);
                }
                return 1;
            }

            @Override
            public final void recycle() { //do nothing
            }

        };
    }

}
