package app.http2;

import java.io.IOException;

/**
 * Signals that an I/O operation has failed because the connection was closed.
 *
 */
public class ConnectionClosedException extends IOException {

    /**
     * Creates a ConnectionClosedException with a default message.
     */
    public ConnectionClosedException() {
        // The fixed default message has no control characters, so it is not passed through
        // sanitize.
        super("Connection is closed");
    }

    /**
     * Creates a ConnectionClosedException with the specified detail message.
     *
     * @param message The exception detail message
     */
    public ConnectionClosedException(final String message) {
        // Control characters in the message are written out as [0xNN] text.
        super(HttpException.sanitize(message));
    }

    /**
     * Creates a ConnectionClosedException with the specified formatting rules
     * and argument replacements.
     *
     * @param format The format string
     * @param args The objects to insert into the string
     */
    public ConnectionClosedException(final String format, final Object... args) {
        // Formatting runs before sanitizing, so control characters coming from the arguments are
        // escaped as well.
        super(HttpException.sanitize(String.format(format, args)));
    }
}
