/*
 * Supplies an already built Uri as the fetched data, synchronously and with nothing to open, close
 * or cancel; the owner argument is not kept.
 */
package app.glide.icons;

import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

final class UriDataFetcher implements DataFetcher<Uri> {

    @Override
    public final void loadData(Priority priority,
                        DataFetcher.DataCallback<? super Uri> callback) {
        callback.onDataReady(uri);
    }

    @Override
    public final void cleanup() {
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final Class<Uri> getDataClass() {
        return Uri.class;
    }

    @Override
    public final DataSource getDataSource() {
        // LOCAL tells Glide the data came from the device, not from a remote source.
        return DataSource.LOCAL;
    }

    final Uri uri;

    UriDataFetcher(PackageIconLoader owner, Uri uri) {
        this.uri = uri;
    }

}
