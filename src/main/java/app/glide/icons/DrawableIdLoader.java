/*
 * Resolves "drawable" string models to stream loads of a resource id: the id is read from the URI
 * host and passed to the Integer-to-InputStream loader that the factory fetched from Glide's
 * registry.
 */
package app.glide.icons;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DrawableIdLoader implements ModelLoader {

    @Override
    public final ModelLoader.LoadData<InputStream> buildLoadData(Object model, int width, int height, Options options) {
        Uri uri = Uri.parse((String) model);
        if (uri != null) {
            int drawableId = Integer.parseInt(uri.getHost());
            return loader.buildLoadData(drawableId, width, height, options);
        } else {
            return null;
        }
    }

    @Override
    public final boolean handles(Object model) {
        Uri uri = Uri.parse((String) model);
        // A string with no scheme gives a null scheme, which contains rejects, so such models are
        // not handled.
        return uri != null && SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList("drawable")));

    private final ModelLoader<Integer, InputStream> loader;
    public DrawableIdLoader(ModelLoader<Integer, InputStream> loader) {
        this.loader = loader;
    }

    public final static class Factory implements ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate is looked up once per build from the registry's Integer-to-InputStream
            // entries.
            return new DrawableIdLoader(multiFactory.build(Integer.class, InputStream.class)
            );
        }

        @Override
        public void teardown() {
        }

    }

}
