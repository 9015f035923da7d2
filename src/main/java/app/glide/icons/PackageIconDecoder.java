package app.glide.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.d.b.s;
import com.bumptech.glide.d.j;
import com.bumptech.glide.d.k;
import com.bumptech.glide.i.i;
import com.drarivik.log.AppLog;

/**
 * Decodes a "package" Uri into an icon: with no path, the icon of the host package; with a path,
 * the icon of that activity.
 */
final class PackageIconDecoder implements k {

    @Override
    public final s<Drawable> a(Object model, int width, int height, j options) {
        return loadIcon((Uri) model);
    }

    @Override
    public final boolean a(Object model, j options) {
        // Only the "package" scheme is accepted, so any other or missing scheme gives false. The
        // model must be a Uri.
        return "package".equals(((Uri) model).getScheme());
    }

    private final Context context;

    PackageIconDecoder(Context context) {
        this.context = context;
    }

    private s<Drawable> loadIcon(final Uri uri) {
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
            // The path keeps its leading slash, so "/Main" becomes the class name "Main".
            path = path.substring(1);
            ComponentName componentName = new ComponentName(host, path);
            try {
                drawable = context.getPackageManager().getActivityIcon(componentName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // An unknown package or activity is caught above and ends here as null.
        if (drawable == null) {
            return null;
        }
        return new com.bumptech.glide.d.d.c.a_2<Drawable>(drawable) {

            @Override
            public final Class<Drawable> a() {
                return Drawable.class;
            }

            @Override
            public final int b() {
                if (c instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) c).getBitmap();
                    // A recycled bitmap is logged and reported as 1 instead of being read.
                    if (bitmap.isRecycled()) {
                        AppLog.info("AppIconDecoder",
                                "bitmap is recycled. uri=" + uri);
                        return 1;
                    }
                    return i.a(bitmap);
                }
                // Drawables that are not bitmaps also report 1.
                return 1;
            }

            @Override
            public final void c() { //do nothing
            }

        };
    }

}
