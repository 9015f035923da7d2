package app.glide.icons;

import com.bumptech.glide.l;

public final class AppRequestBuilder<TranscodeType>
        extends com.bumptech.glide.k<TranscodeType> {

    AppRequestBuilder(com.bumptech.glide.e_2 glide, l requestManager,
                      Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public Object clone() {
        // Returns the result of a(), cast to this builder type so clones stay AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

}
