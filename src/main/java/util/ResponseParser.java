package util;

import java.io.IOException;

/**
 * Reads a received text into its message; fails with IOException when it is not that message.
 */
@FunctionalInterface
public interface ResponseParser<T, R> {
    R apply(T response) throws IOException;
}
