/*
 * A ByteArrayOutputStream whose backing array is borrowed from a shared Volley ByteArrayPool and
 * handed back on growth, close and finalization. The stream must not be written after close,
 * because close clears the buffer.
 */
package com.cmcm.cn.loginsdk.image;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Requests at least 256 bytes; the pool may hand back a larger array.
        this.buf = this.pool.getBuf(Math.max(size, 256));
    }

    @Override
    public final void close() throws IOException {
        // Returns the array to the pool and clears the reference so it cannot be reused from this
        // stream.
        this.pool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public final void finalize() {
        this.pool.returnBuf(this.buf);
    }

    private void ensureCapacity(int minCapacity) {
        // Grows before the superclass write so ByteArrayOutputStream never allocates its own
        // array. Example: count 200, buffer 256, writing 100 needs 300, so a 600-byte array is
        // taken, 200 bytes copied, and the old array returned.
        if(this.count + minCapacity > this.buf.length) {
            byte[] newBuf = this.pool.getBuf((this.count + minCapacity) * 2);
            System.arraycopy(this.buf, 0, newBuf, 0, this.count);
            this.pool.returnBuf(this.buf);
            this.buf = newBuf;
        }
    }

    @Override
    public final synchronized void write(byte[] b, int off, int len) {
        this.ensureCapacity(len);
        super.write(b, off, len);
    }

    @Override
    public final synchronized void write(int b) {
        this.ensureCapacity(1);
        super.write(b);
    }
}
