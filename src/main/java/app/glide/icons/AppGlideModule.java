package app.glide.icons;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.d.c.u;
import com.bumptech.glide.j;

import java.io.InputStream;

public final class AppGlideModule extends com.bumptech.glide.e.a_2 {

    @Override
    public final void a(Context context, com.bumptech.glide.f_2 builder) {
        // Only logs the context and leaves the builder unchanged.
        Log.d("Glide.Module", "context=" + context);
    }

    @Override
    public final void a(Context context, com.bumptech.glide.e_2 glide, j registry) {
        registry.a(Uri.class, Drawable.class, new PackageIconDecoder(context));
        // The icon-font decoder is wrapped with resources and glide.a to give BitmapDrawable
        // output for Uri models.
        registry.a(
                Uri.class,
                BitmapDrawable.class,
                new com.bumptech.glide.d.d.a.a_2(context.getResources(), glide.a,
                        new IconFontDecoder(context.getResources(), glide.a)));
        registry.a(Uri.class, Uri.class, new u.a_2());
        // String models pass through PackageIconLoader, which rewrites package_icon and
        // activity_icon to package before decoding.
        registry.a(String.class, Uri.class, new PackageIconLoader.Factory());
        registry.a(String.class, InputStream.class, new DrawableIdLoader.Factory());
        registry.b(com.bumptech.glide.d.c.g_2.class, InputStream.class,
                new com.bumptech.glide.c.a.c_2.a_2());
    }

    @Override
    public final boolean a() {
        return false;
    }

}
