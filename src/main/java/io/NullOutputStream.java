/*
 * An output stream that discards all bytes written to it. The array overloads still throw
 * NullPointerException for a null array, and toString names the stream as ByteStreams' null output
 * stream.
 */
package io;

import java.io.OutputStream;
import java.util.Objects;

final class NullOutputStream extends OutputStream {
    NullOutputStream() {
    }

    public final void write(final int b) {
    }

    public final void write(final byte[] b) {
        Objects.requireNonNull(b);
    }

    public final void write(final byte[] b, final int off, final int len) {
        Objects.requireNonNull(b);
    }

    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }
}
