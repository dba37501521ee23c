package app.http2;

/**
 * Signals a protocol I/O error with a formatted message.
 *
 */
public class FormattedProtocolException extends ProtocolIOException {

    /**
     * Constructs a new exception with the specified formatting rules
     * and argument replacements.
     *
     * @param format The format string
     * @param args The objects to insert into the string
     *
     */
    public FormattedProtocolException(final String format, final Object... args) {
        // Formats first and then escapes control characters, so values from the arguments are
        // escaped too.
        super(HttpException.sanitize(String.format(format, args)));
    }

}
