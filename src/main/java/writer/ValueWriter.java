/*
 * Writes named values, keyed by String for ints and objects and by ValueKey for longs and values.
 */
package writer;

import java.io.IOException;

public interface ValueWriter {

    ValueWriter writeInt(String name, int value) throws IOException;
    ValueWriter writeLong(ValueKey name, long value) throws IOException;

    ValueWriter writeObject(String name, Object value) throws IOException;
    ValueWriter writeValue(ValueKey name, Object value) throws IOException;
}
