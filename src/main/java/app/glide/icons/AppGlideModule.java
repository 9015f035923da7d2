package app.glide.icons;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapDrawableDecoder;

import java.io.InputStream;

/**
 * Registers the icon loaders. Glide's annotation processor is not in the build, so Glide finds
 * this module through the manifest (meta-data name = this class, value "GlideModule"), which
 * takes modules implementing GlideModule.
 */
public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule
        implements com.bumptech.glide.module.GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Only logs the context and leaves the builder unchanged.
        Log.d("Glide.Module", "context=" + context);
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(Uri.class, Drawable.class, new PackageIconDecoder(context));
        // The icon-font decoder is wrapped with resources and the bitmap pool to give
        // BitmapDrawable output for Uri models.
        registry.append(
                Uri.class,
                BitmapDrawable.class,
                new BitmapDrawableDecoder<Uri>(context.getResources(), glide.getBitmapPool(),
                        new IconFontDecoder(context.getResources(), glide.getBitmapPool())));
        registry.append(Uri.class, Uri.class, UnitModelLoader.Factory.<Uri>getInstance());
        // String models pass through PackageIconLoader, which rewrites package_icon and
        // activity_icon to package before decoding.
        registry.append(String.class, Uri.class, new PackageIconLoader.Factory());
        registry.append(String.class, InputStream.class, new DrawableIdLoader.Factory());
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory());
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        return false;
    }

}
