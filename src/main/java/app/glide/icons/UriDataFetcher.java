package app.glide.icons;

import android.net.Uri;

import com.bumptech.glide.i_2;

/**
 * Hands back the Uri it was built with. There is nothing to open, close or cancel.
 */
final class UriDataFetcher implements com.bumptech.glide.d.a.b_2<Uri> {

    @Override
    public final void a(i_2 priority,
                        com.bumptech.glide.d.a.b_2.a_2<? super Uri> callback) {
        // The callback runs at once, on the calling thread, whatever the priority.
        callback.a(uri);
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final Class<Uri> c() {
        return Uri.class;
    }

    @Override
    public final com.bumptech.glide.d.a_2 d() {
        return com.bumptech.glide.d.a_2.LOCAL;
    }

    final Uri uri;

    UriDataFetcher(PackageIconLoader owner, Uri uri) {
        this.uri = uri;
    }

}
