package app.glide.icons;

public final class AppRequestOptions extends com.bumptech.glide.g.d_2 {

    @Override
    public final com.bumptech.glide.g.d_2 b(com.bumptech.glide.g.d_2 o) {
        return apply(o);
    }

    /**
     * Applies the given options to this RequestOptions.
     */
    public final AppRequestOptions apply(com.bumptech.glide.g.d_2 o) {
        return (AppRequestOptions) super.b(o);
    }

    /**
     * Returns a copy of these options.
     */
    @Override
    public final Object clone() {
        // The copy is cast back so clone keeps the subclass.
        return (AppRequestOptions) super.g();
    }
}
