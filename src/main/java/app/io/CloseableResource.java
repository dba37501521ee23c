/*
 * Base for closeable resources whose close() declares no checked IOException.
 */
package app.io;

import java.io.Closeable;

public abstract class CloseableResource implements Closeable, AutoCloseable {

    @Override
    public abstract void close();
}
