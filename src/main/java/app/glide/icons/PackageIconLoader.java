package app.glide.icons;

import android.net.Uri;

import com.bumptech.glide.d.c.m;
import com.bumptech.glide.d.c.n;
import com.bumptech.glide.d.c.q;
import com.bumptech.glide.d.j;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns icon strings into Uris and hands the Uri itself on as the data, keyed by its string form.
 */
public final class PackageIconLoader implements m {

    @Override
    public final m.a_2<Uri> a(Object model, int width, int height, j options) {
        Uri uri = normalizeUri((String) model);
        if (uri == null) {
            return null;
        }
        return new m.a_2<>(new UriKey(this, uri), new UriDataFetcher(this, uri));
    }

    @Override
    public final boolean a(Object model) {
        Uri uri = normalizeUri((String) model);
        // The scheme is checked after normalizing, so package_icon and activity_icon arrive as
        // "package".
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
                uri = uri.buildUpon().scheme("package").authority(authorityArray[0])
                        .path(authorityArray[1]).build();
            }
        }
        return uri;
    }

    public PackageIconLoader() {
    }

    public final static class Factory implements n<String, Uri> {

        public Factory() {
        }

        @Override
        public final m<String, Uri> a(q multiFactory) {
            return new PackageIconLoader();
        }

    }

}
