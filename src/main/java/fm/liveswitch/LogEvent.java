/*
 * Immutable record of one log line: level, tag, optional scope, message, exception and key/value
 * context, plus when it was created and on which thread.
 */
package fm.liveswitch;

import java.util.Date;

/** One log line as providers receive it. */
public class LogEvent {
    /** Key/value pairs logged with a line. */
    public static class Context {
        /**
         * Stored as given; toPairArray returns that same array, not a copy.
         */
        private final String[][] pairs;

        public Context(String[][] pairs) {
            this.pairs = pairs;
        }

        public String[][] toPairArray() {
            return pairs;
        }
    }

    private final LogLevel level;
    private final String tag;
    private final String scope;
    private final String message;
    private final Throwable exception;
    private final Context context;
    /**
     * Both are captured at construction on the constructing thread, which for Log.write is the
     * thread that logged the line.
     */
    private final Date timestamp = DateExtensions.getUtcNow();
    private final long threadId = Thread.currentThread().getId();

    public LogEvent(LogLevel level, String tag, String scope, String message, Throwable exception, Context context) {
        this.level = level;
        this.tag = tag;
        this.scope = scope;
        // A null message becomes empty text; tag, scope, exception and context may stay null.
        this.message = message == null ? "" : message;
        this.exception = exception;
        this.context = context;
    }

    public LogLevel getLevel() { return level; }
    public String getTag() { return tag; }
    public String getScope() { return scope; }
    public String getMessage() { return message; }
    public Throwable getException() { return exception; }
    public Context getContext() { return context; }
    public Date getTimestamp() { return timestamp; }
    public long getThreadId() { return threadId; }
}
