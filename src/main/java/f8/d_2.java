package f8;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;

/** A byte buffer made of a ring of segments; a is its head segment, or null when empty. */
public final class d_2 {
    private static final int SEGMENT_SIZE = 8192;

    public v_2 a;
    private long size;

    /** Appends byteCount bytes of source from offset. */
    public d_2 write(byte[] source, int offset, int byteCount) {
        int end = offset + byteCount;
        while (offset < end) {
            v_2 tail = a == null ? null : a.prev;
            if (tail == null || tail.c == tail.a.length) {
                v_2 segment = new v_2(SEGMENT_SIZE);
                if (a == null) {
                    a = segment;
                    segment.f = segment;
                    segment.prev = segment;
                } else {
                    segment.prev = tail;
                    segment.f = a;
                    tail.f = segment;
                    a.prev = segment;
                }
                tail = segment;
            }
            int count = Math.min(end - offset, tail.a.length - tail.c);
            System.arraycopy(source, offset, tail.a, tail.c, count);
            tail.c += count;
            offset += count;
            size += count;
        }
        return this;
    }

    /** The byte at pos, without consuming it. */
    public byte X(long pos) {
        if (pos < 0 || pos >= size) {
            throw new IndexOutOfBoundsException("pos=" + pos + " size=" + size);
        }
        v_2 segment = a;
        while (pos >= segment.c - segment.b) {
            pos -= segment.c - segment.b;
            segment = segment.f;
        }
        return segment.a[segment.b + (int) pos];
    }

    /** Consumes byteCount bytes and decodes them as UTF-8. */
    public String O0(long byteCount) throws EOFException {
        if (byteCount > size) {
            throw new EOFException();
        }
        byte[] bytes = new byte[(int) byteCount];
        int done = 0;
        while (done < bytes.length) {
            int count = Math.min(bytes.length - done, a.c - a.b);
            System.arraycopy(a.a, a.b, bytes, done, count);
            done += count;
            consume(count);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Discards byteCount bytes from the head. */
    public void skip(long byteCount) throws EOFException {
        if (byteCount > size) {
            throw new EOFException();
        }
        while (byteCount > 0) {
            int count = (int) Math.min(byteCount, a.c - a.b);
            consume(count);
            byteCount -= count;
        }
    }

    private void consume(int count) {
        a.b += count;
        size -= count;
        if (a.b == a.c) {
            if (a.f == a) {
                a = null;
            } else {
                v_2 next = a.f;
                next.prev = a.prev;
                a.prev.f = next;
                a = next;
            }
        }
    }

    /** A cursor over a buffer's segments: a is the attached buffer, b tells read-write access. */
    public static final class a_2 {
        public d_2 a;
        public boolean b;
    }
}
