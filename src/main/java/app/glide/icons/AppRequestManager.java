package app.glide.icons;

import com.bumptech.glide.k;
import com.bumptech.glide.l;

public final class AppRequestManager extends l {

    public AppRequestManager(com.bumptech.glide.e_2 glide, com.bumptech.glide.manager.h requestTracker,
                             com.bumptech.glide.manager.l treeNode) {
        super(glide, requestTracker, treeNode);
    }

    /**
     * Wraps options that are not already {@link AppRequestOptions} before passing them on.
     */
    @Override
    protected final void a(com.bumptech.glide.g.d_2 requestOptions) {
        // Options that are already AppRequestOptions pass through. Any others are applied onto a
        // fresh AppRequestOptions, so the stored options are always of that type.
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public final k a(Class resourceClass) {
        // Every builder made here is an AppRequestBuilder that shares this manager.
        return new AppRequestBuilder(a, this, resourceClass);
    }
}
