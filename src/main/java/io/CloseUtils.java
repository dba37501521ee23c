package io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing that never throws.
 */
public final class CloseUtils {

    private CloseUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with a failed close
        }
    }
}
