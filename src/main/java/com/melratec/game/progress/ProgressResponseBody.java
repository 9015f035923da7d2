/*
 * Wraps a ResponseBody so that reading it reports progress to a weakly held listener on the main
 * thread. source() lazily builds a forwarding source that counts bytes on each read. Each read
 * posts message 17 (start) while nothing has been counted yet, then message 18 carrying the
 * running total. handleMessage turns these into onStart and onProgress calls. Only the newest
 * pending progress message is kept, so a slow main thread sees the latest count rather than a
 * backlog.
 */
package com.melratec.game.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melratec.game.core.net.progress.ProgressListener;
import com.melratec.game.net.common.util.Preconditions;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressResponseBody extends ResponseBody implements Handler.Callback {

    /**
     * Weak, so this body does not keep the listener alive; once it is collected, callbacks are
     * skipped.
     */
    WeakReference<ProgressListener> listener;
    ResponseBody responseBody;
    private BufferedSource bufferedSource;
    public String url;
    Handler handler;
    /**
     * Filled from contentLength on the first read. When the length is unknown (-1), it is queried
     * again on every read.
     */
    long totalLength = 0;

    public ProgressResponseBody(ProgressListener listener, ResponseBody body, String url) {
        this.listener = new WeakReference<>(listener);
        this.responseBody = Preconditions.checkNotNull(body);
        this.url = url;
        // Bound to the main looper, so listener callbacks run there whatever thread reads the
        // body.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached, so repeated source() calls share one wrapper and one byte count.
        if (bufferedSource == null) {
            BufferedSource source = responseBody.source();
            bufferedSource = Okio.buffer(new ForwardingSource(source) {
                long bytesRead = 0;
                Object lock = new Object();

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // Returns -1 at end of stream, which is passed back to the caller unchanged.
                    long bytesReadCurrent = super.read(sink, byteCount);
                    synchronized (lock) {
                        if (listener != null) {
                            if (totalLength <= 0) {
                                totalLength = responseBody.contentLength();
                            }
                            // Reads that return 0 or -1 before any data arrives each post another
                            // start message.
                            if (bytesRead <= 0) {
                                Message message = Message.obtain();
                                message.what = 17;
                                handler.sendMessage(message);
                            }
                            // -1 is counted as zero, so the total never goes down.
                            bytesRead += bytesReadCurrent == -1 ? 0 : bytesReadCurrent;
                            // With totalLength 1000 and reads of 400 then 600, progress 400 and
                            // 1000 are posted. The end-of-stream read posts 1000 again. With an
                            // unknown length (-1), every read takes the else branch.
                            if (bytesRead > 0 && bytesRead <= totalLength) {
                                if (handler.hasMessages(18)) {
                                    handler.removeMessages(18);
                                }
                                Message message = Message.obtain();
                                message.what = 18;
                                message.obj = bytesRead;
                                handler.sendMessage(message);
                            } else {
                                // Clears every pending message, including a start message the main
                                // thread has not yet handled.
                                handler.removeCallbacksAndMessages(null);
                            }
                        }
                    }
                    return bytesReadCurrent;
                }
            });
        }
        return bufferedSource;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (listener == null) {
            return false;
        }
        switch (message.what) {
            // 开始读取
            case 17:
                if (listener.get() != null) {
                    listener.get().onStart();
                }
                break;
            // 读取进度, obj 为已读字节数
            case 18:
                if (listener.get() != null) {
                    // obj holds the Long autoboxed from bytesRead when the message was built.
                    listener.get().onProgress(((Long) message.obj).longValue(), totalLength);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
