package io.buffer;

import okio.Buffer;

public interface BufferedSink extends BufferSink {
	/**
	 * Calls {@link #write(byte[], int, int)} with defaults: bit 2 of {@code mask} makes the
	 * offset 0, bit 4 makes the byte count the length of {@code source}.
	 */
	static void writeWithDefaults(BufferedSink sink, byte[] source, int offset, int byteCount, int mask, Object marker) {
		// Any non-null marker is rejected before anything is written.
		if (marker != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: write");
		}
		// Mask value 2 forces offset 0 and value 4 forces the byte count to source.length. Mask 6
		// writes the whole array.
		sink.write(source, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? source.length : byteCount);
	}

	void writeShort(short s);

	Buffer getBuffer();

	long readAll(BufferSource source);

	void emitCompleteSegments();

	void write(byte[] source, int offset, int byteCount);
}
