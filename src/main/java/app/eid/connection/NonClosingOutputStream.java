/*
 * Lets code that closes its stream write through a shared stream without shutting it. close only
 * logs a warning and neither flushes nor closes, so callers that need the data pushed out must
 * call flush themselves.
 */
package app.eid.connection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Delegates all writes but ignores close, so the wrapped stream stays open.
 */
final class NonClosingOutputStream extends OutputStream {

    private static final x9.Slf4jLogger log = x9.Slf4jLoggers.getLogger(NonClosingOutputStream.class);
    private final OutputStream delegate;

    @Override
    public void write(int b) throws IOException { this.delegate.write(b); }

    @Override
    public void write(byte[] b) throws IOException { this.delegate.write(b); }

    @Override
    public void write(byte[] b, int off, int len) throws IOException { this.delegate.write(b, off, len); }

    NonClosingOutputStream(OutputStream delegate) {
        this.delegate = delegate;
    }

    @Override
    public void close() { log.warn("Tried to close outputstream"); }

    @Override
    public void flush() throws IOException { this.delegate.flush(); }
}
