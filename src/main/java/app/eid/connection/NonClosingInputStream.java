/*
 * Passes every read, skip, mark, reset and available call straight to a wrapped stream, but turns
 * close into a logged warning. Code handed this stream cannot close the underlying input.
 * TlsProtocolSocket wraps the TLS protocol's input stream in it.
 */
package app.eid.connection;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class NonClosingInputStream extends InputStream implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(NonClosingInputStream.class);
    private final InputStream wrapped;

    @Override
    public int read() throws IOException {
        return this.wrapped.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.wrapped.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return this.wrapped.read(b, off, len);
    }

    /**
     * No null check: a null wrapped stream fails only at the first delegated call.
     */
    NonClosingInputStream(InputStream wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int available() throws IOException {
        return this.wrapped.available();
    }

    @Override
    public void close() {
        // The wrapped stream stays open, so it has to be closed through whatever owns it.
        LOG.warn("Tried to close inputstream");
    }

    @Override
    public synchronized void mark(int readlimit) {
        this.wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return this.wrapped.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        this.wrapped.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return this.wrapped.skip(n);
    }
}
