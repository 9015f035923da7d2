/*
 * Cache key for a Uri model: its string form, encoded with the platform default charset, is fed
 * into the digest.
 */
package app.glide.icons;

import android.net.Uri;

import java.security.MessageDigest;

final class UriKey implements com.bumptech.glide.load.Key {

    final Uri uri;

    UriKey(PackageIconLoader owner, Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(uri.toString().getBytes());
    }

}
