/*
 * Source that fills an okio Buffer through read, returning a long count; close() drops
 * AutoCloseable's checked exception.
 */
package io.buffer;

import okio.Buffer;

public interface BufferSource extends AutoCloseable {
	long read(Buffer sink, long byteCount);

	@Override
	void close();
}
