/*
 * Closes an input stream without letting an IOException escape. A null stream is ignored, and a
 * failure on close is logged as a warning instead of thrown.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Closeables {
    static final Logger logger = Logger.getLogger(Closeables.class.getName());

    public static void closeQuietly(final InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (final IOException e) {
            // The source class and method names given to the logger are fixed strings, not taken
            // from this class.
            logger.logp(Level.WARNING, "com.google.common.io.Closeables", "close", "IOException thrown while closing Closeable.", e);
        }
    }
}
