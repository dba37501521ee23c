/*
 * An input stream filter that passes through no more than a fixed number of bytes from the wrapped
 * stream. Reads, skips and available() are all capped by the remaining budget, and each is charged
 * only for what the wrapped stream actually consumed. Mark and reset save and restore that budget
 * along with the wrapped stream's position.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

final class LimitedInputStream extends FilterInputStream {
    /**
     * Holds the remaining budget at the last mark, or -1 when no mark has been set.
     */
    private long markPosition;
    private long remaining;

    public final int read() throws IOException {
        // Once the budget is spent, the stream reports end of input without touching the wrapped
        // stream.
        if (this.remaining == 0) {
            return -1;
        }
        int result = this.in.read();
        if (result != -1) {
            this.remaining--;
        }
        return result;
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (this.remaining == 0) {
            return -1;
        }
        // The request is cut to the budget, so len 100 with 30 remaining asks for 30, and the cast
        // back to int cannot overflow because the result is at most len.
        long toRead = Math.min((long) len, this.remaining);
        int result = this.in.read(b, off, (int) toRead);
        if (result != -1) {
            this.remaining -= (long) result;
        }
        return result;
    }

    LimitedInputStream(final InputStream in, final long limit) {
        super(in);
        this.markPosition = -1;
        Objects.requireNonNull(in);
        this.remaining = limit;
    }

    public final int available() throws IOException {
        // Reports no more than the remaining budget, even when the wrapped stream has more bytes
        // available.
        return (int) Math.min((long) this.in.available(), this.remaining);
    }

    public final synchronized void mark(final int readLimit) {
        this.in.mark(readLimit);
        // Saving the budget here lets reset restore it to match the position the wrapped stream
        // returns to.
        this.markPosition = this.remaining;
    }

    public final synchronized void reset() throws IOException {
        if (this.in.markSupported()) {
            if (this.markPosition != -1) {
                this.in.reset();
                this.remaining = this.markPosition;
            } else {
                throw new IOException("Mark not set");
            }
        } else {
            throw new IOException("Mark not supported");
        }
    }

    public final long skip(final long n) throws IOException {
        // Only the bytes actually skipped are charged, and these may be fewer than requested.
        long skip = Math.min(n, this.remaining);
        long skipped = this.in.skip(skip);
        this.remaining -= skipped;
        return skipped;
    }
}
