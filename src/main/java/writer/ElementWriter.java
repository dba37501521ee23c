/*
 * Writes a string or boolean element; each call may throw IOException.
 */
package writer;

import java.io.IOException;

public interface ElementWriter {
    ElementWriter add(String value) throws IOException;
    ElementWriter writeBoolean(boolean value) throws IOException;
}
