/*
 * Response body that forwards content type, length and source to the wrapped body and carries a
 * cached flag, which JsonResponseConverter copies into ApiResponse.cached.
 */
package com.melratec.game.cache;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public final class WrappedResponseBody extends ResponseBody{
    public boolean cached = false;
    private ResponseBody body;

    public WrappedResponseBody(ResponseBody body, boolean cached) {
        this.body = body;
        this.cached = cached;
    }

    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @Override
    public final long contentLength() {
        return body.contentLength();
    }

    @Override
    public final BufferedSource source() {
        return body.source();
    }

}
