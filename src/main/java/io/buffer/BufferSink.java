/*
 * Sink that takes bytes from an okio Buffer; close() is redeclared so callers need not handle
 * Exception.
 */
package io.buffer;

import okio.Buffer;

import java.io.Flushable;

public interface BufferSink extends AutoCloseable, Flushable {
	void writeBuffer(Buffer source, long byteCount);

	@Override
	void close();
}
