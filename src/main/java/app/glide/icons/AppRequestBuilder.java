/*
 * A Glide request builder subclass that AppRequestManager.as creates for each resource class, so
 * builders and their clones keep the AppRequestBuilder type.
 */
package app.glide.icons;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class AppRequestBuilder<TranscodeType>
        extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package, such as AppRequestManager, can construct it.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Cast to this builder type so clones stay AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

}
