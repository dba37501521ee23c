/*
 * Stream helpers that read a whole InputStream into one byte array and wrap a stream so it yields
 * at most a given number of bytes. The reader fills a queue of buffers that double in size. It
 * then copies them into one array of exactly the length read.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Queue;

public abstract class ByteStreams {
    private static final OutputStream NULL_OUTPUT_STREAM = new NullOutputStream();

    public static byte[] toByteArray(final InputStream in) throws IOException {
        Queue<byte[]> bufs = new ArrayDeque<>(20);
        // Buffers start at 8192 bytes and double after each one fills, giving 8192, 16384, 32768
        // and so on.
        int nextSize = 8192;
        int total = 0;
        // 2147483639 is the largest total this reader will collect, and the room left under it
        // caps the size of each new buffer.
        while (total < 2147483639) {
            int bytesToRead = Math.min(nextSize, 2147483639 - total);
            byte[] buf = new byte[bytesToRead];
            bufs.add(buf);
            int read = 0;
            while (read < bytesToRead) {
                int r = in.read(buf, read, bytesToRead - read);
                if (r == -1) {
                    // At end of stream, total counts only the bytes actually read, so the partly
                    // filled last buffer is trimmed when the buffers are joined.
                    return concatenate(bufs, total);
                }
                read += r;
                total += r;
            }
            // The doubling is done in a long and clamped to the int range so it cannot wrap
            // negative, and Math.min above then limits it to the room that is left.
            long l = (long) nextSize;
            l += l;
            nextSize = l > 2147483647L ? Integer.MAX_VALUE : l < -2147483648L ? Integer.MIN_VALUE : (int) l;
        }
        // The cap has been reached, and one extra read shows whether the stream ends exactly there
        // or holds more than fits.
        if (in.read() == -1) {
            return concatenate(bufs, 2147483639);
        }
        throw new OutOfMemoryError("input is too large to fit in a byte array");
    }

    public static InputStream limit(final InputStream in, final long limit) {
        return new LimitedInputStream(in, limit);
    }

    /**
     * Copies buffers in queue order until totalLength bytes are placed, so the last buffer may be
     * copied only in part.
     */
    private static byte[] concatenate(final Queue<byte[]> bufs, final int totalLength) {
        byte[] result = new byte[totalLength];
        int remaining = totalLength;
        while (remaining > 0) {
            byte[] buf = (byte[]) bufs.remove();
            int bytesToCopy = Math.min(remaining, buf.length);
            System.arraycopy(buf, 0, result, totalLength - remaining, bytesToCopy);
            remaining -= bytesToCopy;
        }
        return result;
    }
}
