package app.glide.icons;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {

    /**
     * Applies the given options to this RequestOptions.
     */
    @Override
    public final AppRequestOptions apply(BaseRequestOptions<?> o) {
        return (AppRequestOptions) super.apply(o);
    }

    /**
     * Returns a copy of these options.
     */
    @Override
    public final AppRequestOptions clone() {
        // The copy is cast back so clone keeps the subclass.
        return (AppRequestOptions) super.clone();
    }
}
