/*
 * Maps string models in the supported schemes to Uri data without any I/O. normalizeUri rewrites
 * "package_icon" and "activity_icon" strings to the "package" scheme. The result is paired with a
 * UriKey for caching and a UriDataFetcher that passes the Uri directly to the Uri decoders, such
 * as the package and icon-font ones.
 */
package app.glide.icons;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PackageIconLoader implements ModelLoader {

    @Override
    public final ModelLoader.LoadData<Uri> buildLoadData(Object model, int width, int height, Options options) {
        Uri uri = normalizeUri((String) model);
        if (uri == null) {
            return null;
        }
        return new ModelLoader.LoadData<>(new UriKey(this, uri), new UriDataFetcher(this, uri));
    }

    @Override
    public final boolean handles(Object model) {
        Uri uri = normalizeUri((String) model);
        // The normalized scheme is checked against the full list, so "drawable" and "iconfont"
        // strings also pass as Uris here.
        return uri != null && SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    private static final Set<String> SUPPORTED_SCHEMES = Collections
            .unmodifiableSet(
                    new HashSet<String>(Arrays.asList(
                            "drawable", "iconfont", "package_icon", "activity_icon", "package")));

    private static Uri normalizeUri(String urlString) {
        Uri uri = Uri.parse(urlString);
        if (uri != null) {
            if ("package_icon".equals(uri.getScheme())) {
                uri = uri.buildUpon().scheme("package").build();
            } else if ("activity_icon".equals(uri.getScheme())) {
                //"activity_icon://package-activity"
                String[] authorityArray = uri.getAuthority().split("-");
                // The authority is split at every hyphen and only the first two parts are used:
                // "a.b-a.b.Main" gives authority a.b and path a.b.Main, and an authority without a
                // hyphen makes index 1 throw ArrayIndexOutOfBoundsException.
                uri = uri.buildUpon().scheme("package").authority(authorityArray[0])
                        .path(authorityArray[1]).build();
            }
        }
        return uri;
    }

    public PackageIconLoader() {
    }

    public final static class Factory implements ModelLoaderFactory<String, Uri> {

        public Factory() {
        }

        @Override
        public final ModelLoader<String, Uri> build(MultiModelLoaderFactory multiFactory) {
            // The loader holds no state, so each build returns a fresh instance and uses nothing
            // from the multi-factory.
            return new PackageIconLoader();
        }

        @Override
        public final void teardown() {
        }

    }

}
