package com.bravoria.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LimitedInputStream is a FilterInputStream that, once mark(int) has been
 * called, allows no more than the given read limit of bytes to be read or
 * skipped until reset() is called.<br/>
 * <br/>
 */
public final class LimitedInputStream extends FilterInputStream {
    /**
     * Create an inputstream based on <arg>in</arg> and call the super
     * constructor with it.
     * 
     * @param in
     *            An inputstream to actually read the data from.
     */
    public LimitedInputStream(InputStream in) {
        super(in);
        stream = in;
    }

    public InputStream stream;
    /**
     * Integer.MIN_VALUE means no mark is active and nothing is limited. Any other value is the
     * number of bytes still allowed since mark().
     */
    private int limit = Integer.MIN_VALUE;
    
    /** {@inheritDoc} */
    @Override
    public final int available() throws IOException {
        // While a mark is active, the reported count never exceeds the remaining allowance.
        if (limit == Integer.MIN_VALUE) {
            return super.available();
        }
        else {
            return Math.min(limit, super.available());
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void mark(int readlimit) {
        super.mark(readlimit);
        limit = readlimit;
    }

    /** {@inheritDoc} */
    @Override
    public final int read() throws IOException {
        int value = -1;
        if (clamp(1L) == -1L) {
            return value;
        }

        value = super.read();
        consume(1L);
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public final int read(byte[] buffer, int offset, int count) throws IOException {
        int result = -1;
        count = (int) clamp(count);
        if (count == -1)
            return result;

        result = super.read(buffer, offset, count);
        consume(result);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public final void reset() throws IOException {
        super.reset();
        // Going back to the sentinel lifts the clamp for all later reads and skips.
        limit = Integer.MIN_VALUE;
    }

    /** {@inheritDoc} */
    @Override
    public final long skip(long byteCount) throws IOException {
        long result = -1;
        byteCount = clamp(byteCount);
        if (byteCount == -1L) {
            return result;
        }
        result = super.skip(byteCount);
        consume(result);
        return result;
    }

    /**
     * clamp the <arg>byteCount</arg> value so that only limit bytes beyond our
     * mark point will be returned.
     * 
     * @param byteCount
     *            Our current byteCount for this operation
     * @return Either this value, or the limit, or -1 if no bytes are left
     */
    private long clamp(long byteCount) {
        // Returns -1 once the allowance is used up. Example: after mark(10), a request for 64
        // bytes is cut to 10. Once those 10 are read, limit is 0 and further reads and skips
        // return -1 until reset().
        if (limit == 0) {
            return -1L;
        }
        if (limit == Integer.MIN_VALUE) {
            return byteCount;
        }
        return byteCount > limit ? limit : byteCount;
    }

    /**
     * consume <arg>count</arg> bytes from our limit counter
     * 
     * @param count
     *            the number of bytes to subtract
     */
    private void consume(long count) {
        // An end-of-stream result of -1 is not subtracted from the allowance.
        if (limit != Integer.MIN_VALUE && count != -1L) {
            limit -= count;
        }
    }
}
