/*
 * Immutable failure record pairing an ErrorCode with a description and an optional exception.
 */
package fm.liveswitch;

/** Why a connection failed. */
public class Error {
    private final ErrorCode code;
    private final String description;
    private final Exception exception;

    public Error(ErrorCode code, String description) {
        this.code = code;
        this.description = description;
        this.exception = null;
    }

    public Error(ErrorCode code, Exception exception) {
        this.code = code;
        // The description is taken from the exception's message and is null when no exception is
        // given.
        this.description = exception == null ? null : exception.getMessage();
        this.exception = exception;
    }

    public ErrorCode getCode() { return code; }
    public String getDescription() { return description; }
    public Exception getException() { return exception; }

    @Override
    public String toString() {
        // Prints the code, a colon, then the description, which may print as null.
        return code + ": " + description;
    }
}
