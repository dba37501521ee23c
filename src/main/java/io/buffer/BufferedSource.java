/*
 * Buffered read side over BufferSource. It exposes its okio Buffer, lookahead through request and
 * peek, single-value reads, and bulk transfer to a BufferSink.
 */
package io.buffer;

import okio.Buffer;

public interface BufferedSource extends BufferSource {
	int readInto(byte[] destination, int byteOffset, int byteCount);

	long readAll(BufferSink sink);

	void copyTo(BufferSink sink, long byteCount);

	Buffer getBuffer();

	boolean exhausted();

	boolean request(long byteCount);

	void skip(long byteCount);

	byte readByte();

	short readShort();

	BufferedSource peek();
}
