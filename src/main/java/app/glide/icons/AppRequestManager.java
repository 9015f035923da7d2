/*
 * A Glide RequestManager that hands out AppRequestBuilder instances and keeps its stored options
 * typed as AppRequestOptions, copying any plain RequestOptions into a new AppRequestOptions first.
 */
package app.glide.icons;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Wraps options that are not already {@link AppRequestOptions} before passing them on.
     */
    @Override
    protected final void setRequestOptions(RequestOptions requestOptions) {
        // Options already of the app type are stored as given; any others are applied onto a fresh
        // AppRequestOptions, so the stored options are always of that type.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public final <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Each call builds a new builder bound to this manager, its Glide instance and context,
        // with the requested resource class as the transcode type.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }
}
