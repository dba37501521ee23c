/*
 * Holds bytes in a circular, doubly linked list of 8192-byte segments, writing at the tail
 * (head.prev) and reading from the head. write fills the tail before linking a new segment.
 * getByte walks the segments without consuming anything, while readUtf8 and skip consume through
 * consume, which unlinks each head segment once it is emptied. size counts the readable bytes in
 * all segments and bounds every read.
 */
package f8;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;

/** A byte buffer made of a ring of segments; head is its head segment, or null when empty. */
public final class Buffer {
    private static final int SEGMENT_SIZE = 8192;

    public Segment head;
    /**
     * Sum of limit - pos over all segments in the ring.
     */
    private long size;

    /** Appends byteCount bytes of source from offset. */
    public Buffer write(byte[] source, int offset, int byteCount) {
        // For example, writing 10000 bytes into an empty buffer fills one 8192-byte segment and
        // puts the remaining 1808 bytes into a second.
        int end = offset + byteCount;
        while (offset < end) {
            Segment tail = head == null ? null : head.prev;
            // A new segment is created only when the buffer is empty or the tail is full; a partly
            // filled tail is reused.
            if (tail == null || tail.limit == tail.data.length) {
                Segment segment = new Segment(SEGMENT_SIZE);
                if (head == null) {
                    head = segment;
                    // A lone segment points to itself in both directions; consume relies on this
                    // to recognise the last segment.
                    segment.next = segment;
                    segment.prev = segment;
                } else {
                    segment.prev = tail;
                    segment.next = head;
                    tail.next = segment;
                    head.prev = segment;
                }
                tail = segment;
            }
            int count = Math.min(end - offset, tail.data.length - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, count);
            tail.limit += count;
            offset += count;
            size += count;
        }
        return this;
    }

    /** The byte at pos, without consuming it. */
    public byte getByte(long pos) {
        if (pos < 0 || pos >= size) {
            throw new IndexOutOfBoundsException("pos=" + pos + " size=" + size);
        }
        Segment segment = head;
        // Subtracts each segment's readable length until pos falls inside a segment; for example,
        // pos 9000 with 8192 readable bytes in the first segment lands at offset 808 in the
        // second.
        while (pos >= segment.limit - segment.pos) {
            pos -= segment.limit - segment.pos;
            segment = segment.next;
        }
        return segment.data[segment.pos + (int) pos];
    }

    /** Consumes byteCount bytes and decodes them as UTF-8. */
    public String readUtf8(long byteCount) throws EOFException {
        // Checked before anything is consumed, so a request that is too long leaves the buffer
        // unchanged.
        if (byteCount > size) {
            throw new EOFException();
        }
        byte[] bytes = new byte[(int) byteCount];
        int done = 0;
        while (done < bytes.length) {
            int count = Math.min(bytes.length - done, head.limit - head.pos);
            System.arraycopy(head.data, head.pos, bytes, done, count);
            done += count;
            consume(count);
        }
        // Decoding only after all bytes are gathered keeps characters intact when their bytes span
        // two segments.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Discards byteCount bytes from the head. */
    public void skip(long byteCount) throws EOFException {
        if (byteCount > size) {
            throw new EOFException();
        }
        while (byteCount > 0) {
            int count = (int) Math.min(byteCount, head.limit - head.pos);
            consume(count);
            byteCount -= count;
        }
    }

    private void consume(int count) {
        head.pos += count;
        size -= count;
        // An emptied head is unlinked from the ring; if it was the only segment, head becomes null
        // and the buffer is empty.
        if (head.pos == head.limit) {
            if (head.next == head) {
                head = null;
            } else {
                Segment next = head.next;
                next.prev = head.prev;
                head.prev.next = next;
                head = next;
            }
        }
    }

    /** A cursor over a buffer's segments: buffer is the attached buffer, readWrite tells read-write access. */
    public static final class UnsafeCursor {
        public Buffer buffer;
        public boolean readWrite;
    }
}
