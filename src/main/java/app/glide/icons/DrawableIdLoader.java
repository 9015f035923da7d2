package app.glide.icons;

import android.net.Uri;

import com.bumptech.glide.d.c.m;
import com.bumptech.glide.d.c.n;
import com.bumptech.glide.d.c.q;
import com.bumptech.glide.d.j;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DrawableIdLoader implements m {

    @Override
    public final m.a_2<InputStream> a(Object model, int width, int height, j options) {
        Uri uri = Uri.parse((String) model);
        if (uri != null) {
            int drawableId = Integer.parseInt(uri.getHost());
            return loader.a(drawableId, width, height, options);
        } else {
            return null;
        }
    }

    @Override
    public final boolean a(Object model) {
        Uri uri = Uri.parse((String) model);
        // Only the "drawable" scheme is handled.
        return uri != null && SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList("drawable")));

    private final m<Integer, InputStream> loader;
    public DrawableIdLoader(m<Integer, InputStream> loader) {
        this.loader = loader;
    }

    public final static class Factory implements n<String, InputStream> {

        @Override
        public m<String, InputStream> a(q multiFactory) {
            // The Integer-to-InputStream loader is fetched once, when the factory builds this
            // loader.
            return new DrawableIdLoader(multiFactory.a(Integer.class, InputStream.class)
            );
        }

    }

}
