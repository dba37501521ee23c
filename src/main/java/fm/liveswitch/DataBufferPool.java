/*
 * Process-wide pool that hands out buffers by exact length and keeps up to 16 freed ones for
 * reuse.
 */
package fm.liveswitch;

import java.util.ArrayList;

/** Reuses freed buffers of the same length. */
public class DataBufferPool {
    private static final DataBufferPool INSTANCE = new DataBufferPool();
    private final ArrayList<DataBuffer> free = new ArrayList<DataBuffer>();

    public static DataBufferPool getInstance() {
        return INSTANCE;
    }

    public synchronized DataBuffer take(int length) {
        for (int i = 0; i < free.size(); i++) {
            if (free.get(i).getLength() == length) {
                // A reused buffer comes back with its old contents and endian setting.
                return free.remove(i);
            }
        }
        DataBuffer buffer = DataBuffer.allocate(length);
        buffer.setPool(this);
        return buffer;
    }

    synchronized void giveBack(DataBuffer buffer) {
        // Past 16 entries a returned buffer is simply not kept; the same buffer is never listed
        // twice.
        if (free.size() < 16 && !free.contains(buffer)) {
            free.add(buffer);
        }
    }
}
