/*
 * Reads and writes fixed-width integers and bit fields inside a window of a byte array, with every
 * offset relative to the window's start. Buffers from wrap, fromBytes and subset share the
 * caller's array, while allocate and toBytes use fresh arrays. A pool set by DataBufferPool and
 * the keep counter decide when free hands the buffer back for reuse.
 */
package fm.liveswitch;

/**
 * A window (index, length) on a byte array. Multi-byte values are big-endian unless set to
 * little-endian; bit fields count from the most significant bit of a byte.
 */
public class DataBuffer {
    /**
     * Shared with wrap callers and with subsets, so a write through any of them changes the same
     * bytes.
     */
    private byte[] data;
    private int index;
    private int length;
    private boolean littleEndian;
    /**
     * Set by DataBufferPool.take; it is null for buffers from allocate, wrap or subset, so free on
     * those does nothing.
     */
    private DataBufferPool pool;
    /**
     * Extra holders added by tryKeep; each free uses up one of these before the buffer can go back
     * to the pool.
     */
    private int keeps;

    protected DataBuffer(byte[] data, int index, int length) {
        this.data = data;
        this.index = index;
        this.length = length;
    }

    public static DataBuffer allocate(int length) {
        return new DataBuffer(new byte[length], 0, length);
    }

    public static DataBuffer wrap(byte[] data, int index, int length) {
        return new DataBuffer(data, index, length);
    }

    public static DataBuffer wrap(byte[] data) {
        return new DataBuffer(data, 0, data.length);
    }

    public static DataBuffer fromBytes(byte[] data) {
        return wrap(data);
    }

    void setPool(DataBufferPool pool) {
        this.pool = pool;
    }

    public byte[] getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public boolean getLittleEndian() {
        return littleEndian;
    }

    public void setLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
    }

    /**
     * The offset is relative to this window, so subset(2, 4) of a buffer at index 10 covers array
     * positions 12 to 15; the pool is not carried over, so freeing the subset returns nothing.
     */
    public DataBuffer subset(int offset, int length) {
        DataBuffer subset = new DataBuffer(data, index + offset, length);
        subset.littleEndian = littleEndian;
        return subset;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[length];
        System.arraycopy(data, index, bytes, 0, length);
        return bytes;
    }

    /**
     * Builds an unsigned value from count bytes, most significant first; little-endian mirrors
     * which array position each step reads. Bytes 01 02 give read16 = 258 big-endian and 513
     * little-endian.
     */
    private long readBytes(int offset, int count) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            int b = data[index + offset + (littleEndian ? count - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Writes the low count bytes of value and drops any higher bits; shift takes bytes from most
     * significant down, and little-endian stores them mirrored. write16 of 0x1234 lays down 12 34,
     * or 34 12 when little-endian.
     */
    private void writeBytes(long value, int offset, int count) {
        for (int i = 0; i < count; i++) {
            int shift = 8 * (count - 1 - i);
            data[index + offset + (littleEndian ? count - 1 - i : i)] = (byte) (value >>> shift);
        }
    }

    /**
     * Reads bits most significant first, starting bitOffset bits into the byte at byteOffset;
     * positions past 7 run on into the next bytes, and endianness plays no part. On byte
     * 0b10110110, read4(0, 2) takes bits 1, 1, 0, 1 and returns 13.
     */
    private int readBits(int byteOffset, int bitOffset, int bits) {
        int value = 0;
        for (int i = 0; i < bits; i++) {
            int pos = bitOffset + i;
            // The signed byte sign-extends when shifted, but only its lowest bit is kept on the
            // next line.
            int b = data[index + byteOffset + pos / 8] >> (7 - pos % 8);
            value = (value << 1) | (b & 1);
        }
        return value;
    }

    /**
     * Sets or clears each target bit from value's low bits, top bit first, and leaves the other
     * bits of each byte as they were.
     */
    private void writeBits(int value, int byteOffset, int bitOffset, int bits) {
        for (int i = 0; i < bits; i++) {
            int pos = bitOffset + i;
            int at = index + byteOffset + pos / 8;
            int mask = 1 << (7 - pos % 8);
            if (((value >> (bits - 1 - i)) & 1) != 0) {
                data[at] = (byte) (data[at] | mask);
            } else {
                data[at] = (byte) (data[at] & ~mask);
            }
        }
    }

    /**
     * Offsets are not checked against the window length; only the array's own bounds stop an
     * access. read32 returns a long so that values up to 2^32-1 stay positive.
     */
    public int read8(int offset) { return (int) readBytes(offset, 1); }
    public int read16(int offset) { return (int) readBytes(offset, 2); }
    public int read24(int offset) { return (int) readBytes(offset, 3); }
    public long read32(int offset) { return readBytes(offset, 4); }
    public int read2(int byteOffset, int bitOffset) { return readBits(byteOffset, bitOffset, 2); }
    public int read4(int byteOffset, int bitOffset) { return readBits(byteOffset, bitOffset, 4); }
    public int read14(int byteOffset, int bitOffset) { return readBits(byteOffset, bitOffset, 14); }
    public int read20(int byteOffset, int bitOffset) { return readBits(byteOffset, bitOffset, 20); }

    public void write8(int value, int offset) { writeBytes(value, offset, 1); }
    public void write16(int value, int offset) { writeBytes(value, offset, 2); }
    public void write24(int value, int offset) { writeBytes(value, offset, 3); }
    public void write32(long value, int offset) { writeBytes(value, offset, 4); }
    public void write2(int value, int byteOffset, int bitOffset) { writeBits(value, byteOffset, bitOffset, 2); }
    public void write4(int value, int byteOffset, int bitOffset) { writeBits(value, byteOffset, bitOffset, 4); }
    public void write14(int value, int byteOffset, int bitOffset) { writeBits(value, byteOffset, bitOffset, 14); }
    public void write20(int value, int byteOffset, int bitOffset) { writeBits(value, byteOffset, bitOffset, 20); }

    /**
     * Copies the other buffer's whole window into this one at offset; System.arraycopy copies
     * correctly even when both share an array and overlap.
     */
    public void write(DataBuffer buffer, int offset) {
        System.arraycopy(buffer.data, buffer.index, data, index + offset, buffer.length);
    }

    public void writeBytes(byte[] bytes, int offset) {
        System.arraycopy(bytes, 0, data, index + offset, bytes.length);
    }

    /** Marks one more user; free() returns a pooled buffer once the last user frees it. */
    public synchronized boolean tryKeep() {
        // Always succeeds, and no upper limit is enforced.
        keeps++;
        return true;
    }

    /**
     * After one tryKeep, the first free only drops keeps to 0 and the second hands the buffer to
     * the pool.
     */
    public synchronized void free() {
        if (keeps > 0) {
            keeps--;
            return;
        }
        if (pool != null) {
            pool.giveBack(this);
        }
    }
}
