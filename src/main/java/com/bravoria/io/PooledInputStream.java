/*
 * Wraps an InputStream so that reads and skips never throw: an IOException is stored in the public
 * exception field, and the call returns -1 for reads or 0 for skip. A caller must check exception
 * after reading to tell a failure from end of stream. Instances come from one static queue shared
 * by all threads: obtain takes one or makes a new one and sets stream, and recycle clears both
 * fields and queues it again. After recycle an instance must not be used, since stream is null and
 * a later obtain may hand it to another caller.
 */
package com.bravoria.io;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * PooledInputStream wraps another InputStream and records any IOException
 * thrown by a read or skip in the {@link #exception} field instead of
 * throwing it. Reads then return -1 and skips return 0.<br/> <br/>
 * 
 * Instances are reused through a global pool: get one with
 * {@link #obtain(InputStream)} and hand it back with {@link #recycle()}.
 */
final public class PooledInputStream extends InputStream {
    /**
     * The queue is guarded by synchronizing on it in both obtain and recycle.
     */
    private static final Queue<PooledInputStream> pool = Util.createQueue(0);
    
    PooledInputStream() {}
    
    public static PooledInputStream obtain(final InputStream stream) {
        PooledInputStream pooledStream;

        synchronized (pool) {
            pooledStream = pool.poll();
        }

        // An empty pool returns null from poll, so a new instance is made.
        if (pooledStream == null) {
            pooledStream = new PooledInputStream();
        }

        pooledStream.stream = stream;

        return pooledStream;
    }

    /**
     * Does not close the wrapped stream; the caller closes it separately before recycling.
     */
    public final void recycle() {
        exception = null;
        stream = null;

        synchronized (pool) {
            pool.offer(this);
        }
    }

    public InputStream stream;
    /**
     * Holds the most recent IOException from read or skip; a later failure overwrites it, and only
     * recycle clears it.
     */
    public IOException     exception;
    
    @Override
    public final int available() throws IOException {
        return stream.available();
    }

    @Override
    public final void close() throws IOException {
        stream.close();
    }

    @Override
    public final void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public final int read() {
        int result = -1;
        try {
            result = stream.read();
        }
        catch (IOException e) {
            // The failure is kept instead of thrown, so -1 looks like end of stream unless
            // exception is checked.
            exception = e;
            result = -1;
        }
        return result;
    }

    @Override
    public final int read(byte[] buffer) {
        int result = -1;
        try {
            result = stream.read(buffer);
        }
        catch (IOException e) {
            exception = e;
            result = -1;
        }
        return result;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        int result = -1;
        try {
            result = stream.read(buffer, offset, length);
        }
        catch (IOException e) {
            exception = e;
            result = -1;
        }
        return result;
    }

    @Override
    public final synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public final long skip(long byteCount) {
        long result = 0;
        try {
            result = stream.skip(byteCount);
        }
        catch (IOException e) {
            exception = e;
            // A failed skip reports 0, the same as skipping nothing.
            result = 0;
        }
        return result;
    }
}
