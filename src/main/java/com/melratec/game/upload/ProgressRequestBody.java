/*
 * Wraps an OkHttp request body so that writing it reports upload progress. writeTo sends the
 * wrapped body's bytes through a CountingSink, which counts each chunk passed to the real sink and
 * posts start, progress and error messages to a Handler on the main looper. handleMessage then
 * calls the ProgressCallback on the main thread. The callback is held weakly, so once it has been
 * collected the messages are dropped.
 */
package com.melratec.game.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melratec.game.net.common.util.Preconditions;
import com.drarivik.log.AppLog;
import com.melratec.game.core.net.progress.ProgressCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class ProgressRequestBody extends RequestBody {


    private final RequestBody body;
    /**
     * Weak so the body does not keep the caller's callback alive; every CountingSink made by
     * writeTo shares this one reference.
     */
    private final WeakReference<ProgressCallback> listenerRef;


    private volatile CountingSink countingSink;

    public ProgressRequestBody(RequestBody body, ProgressCallback listener) {
        this.body = body;
        this.listenerRef = new WeakReference<>(listener);
    }


    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @Override
    public final long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink is made on each call, so a body that is written again counts from
        // zero again; the total comes from the wrapped body, and a length of 0 makes the
        // constructor throw.
        countingSink = new CountingSink(sink, listenerRef, contentLength());

        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        // The Okio buffer keeps bytes until flushed, so without this the tail of the body would
        // never reach the CountingSink.
        bufferedSink.flush();
    }

    private static final class CountingSink extends ForwardingSink implements Handler.Callback {

        private final WeakReference<ProgressCallback> listenerRef;

        private AtomicLong bytesWritten = new AtomicLong(0L);
        private final long totalBytes;
        private final Handler handler;

        /**
         * @param total the total bytes of the body
         */
        CountingSink(Sink delegate, WeakReference<ProgressCallback> listenerRef, long total) {
            super(delegate);
            this.listenerRef = Preconditions.checkNotNull(listenerRef);
            if (total == 0) {
                throw new IllegalArgumentException("total is equeal 0.");
            }
            this.totalBytes = total;
            this.handler = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public final void write(Buffer source, long byteCount) throws IOException {
            boolean isError = false;
            String msg = "";
            try {
                super.write(source, byteCount);

                // on start
                if (bytesWritten.get() <= 0) {
                    Message start = Message.obtain();
                    start.what = 19;
                    handler.sendMessage(start);
                }
                bytesWritten.addAndGet(byteCount);

                // on progress
                Message progress = Message.obtain();
                progress.what = 20;
                // Carries the running total, e.g. chunks of 8192 and 1808 bytes post 8192 and then
                // 10000 for a 10000-byte body.
                progress.obj = bytesWritten.get();
                handler.sendMessage(progress);
            } catch (Exception e) {
                isError = true;
                AppLog.debug("khttp", "--hasError --" + e.getMessage());
                msg = e.getMessage();
                // The failure is rethrown wrapped, and the finally block then posts message 21
                // with the original message text.
                throw new IOException(e);

            } finally {
                // on error
                if (isError) {
                    Message error = Message.obtain();
                    error.what = 21;
                    error.obj = msg;
                    handler.sendMessage(error);
                }
            }
        }


        @Override
        public final boolean handleMessage(Message msg) {
            ProgressCallback listener = listenerRef.get();
            if (listener == null) {
                // A collected callback drops the message; returning false lets the Handler also
                // run its own handleMessage.
                return false;
            }
            switch (msg.what) {
                // start
                case 19:
                    listener.onStart();
                    break;
                // progress
                case 20: {
                    long written = (Long) msg.obj;
                    int compare = written < totalBytes ? -1 : written == totalBytes ? 0 : 1;
                    listener.onProgress(written, totalBytes);
                    break;
                }
                // error
                case 21:
                    // An exception with no message leaves obj null, so no onError call is made for
                    // it.
                    if (msg.obj != null) {
                        listener.onError(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

    }

}
