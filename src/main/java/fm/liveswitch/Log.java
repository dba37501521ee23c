/*
 * Static logging front end: loggers from getLogger and the static shortcuts all lead into write,
 * which checks the registered providers and passes each accepted line on as a LogEvent. Providers
 * sit in one process-wide list, and a logger holds nothing but its tag, so a dropped line costs
 * only the level check.
 */
package fm.liveswitch;

import java.util.concurrent.CopyOnWriteArrayList;

/** Logging: loggers per class hand their lines to the registered providers. */
public class Log {
    /**
     * Copy-on-write list, so registration can happen while other threads iterate it in write
     * without locking.
     */
    private static final CopyOnWriteArrayList<LogProvider> providers = new CopyOnWriteArrayList<LogProvider>();
    private static LogLevel defaultLogLevel = LogLevel.Info;
    /**
     * Backs the static shortcuts, so their lines carry the package tag.
     */
    private static final ILog root = new Logger("fm.liveswitch");

    public static LogLevel getDefaultLogLevel() {
        return defaultLogLevel;
    }

    public static void registerProvider(LogProvider provider) {
        providers.add(provider);
    }

    /**
     * Returns a fresh logger on every call, tagged with the class's fully qualified name.
     */
    public static ILog getLogger(Class<?> type) {
        return new Logger(type.getName());
    }

    /**
     * A level is enabled when its ordinal is at least one provider's level ordinal, so a higher
     * ordinal counts as more severe; with no providers nothing is enabled. A provider at ordinal 2
     * admits ordinals 2 and above.
     */
    static boolean isEnabled(LogLevel level) {
        for (LogProvider provider : providers) {
            if (level.ordinal() >= provider.getLevel().ordinal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The event is built once and goes to every provider as soon as any one of them accepts the
     * level; no per-provider check happens here, and no context is attached.
     */
    static void write(LogLevel level, String tag, String scope, String message, Throwable ex) {
        if (isEnabled(level)) {
            LogEvent event = new LogEvent(level, tag, scope, message, ex, null);
            for (LogProvider provider : providers) {
                provider.log(event);
            }
        }
    }

    public static void debug(String message) { root.debug(message); }
    public static void debug(String message, Exception ex) { root.debug(message, ex); }
    public static void info(String message) { root.info(message); }
    public static void warn(String message) { root.warn(message); }
    public static void error(String message) { root.error(message); }
    public static void error(String message, Exception ex) { root.error(message, ex); }
    public static void fatal(String message) { root.fatal(message); }

    /**
     * Each method fixes its level and passes null for whatever scope or exception it does not
     * take.
     */
    private static class Logger implements ILog {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        /**
         * Both use the same test as write, so callers can skip building messages that would be
         * dropped.
         */
        public boolean getIsVerboseEnabled() { return isEnabled(LogLevel.Verbose); }
        public boolean getIsDebugEnabled() { return isEnabled(LogLevel.Debug); }
        public void verbose(String message) { write(LogLevel.Verbose, tag, null, message, null); }
        public void verbose(String scope, String message) { write(LogLevel.Verbose, tag, scope, message, null); }
        public void debug(String message) { write(LogLevel.Debug, tag, null, message, null); }
        public void debug(String scope, String message) { write(LogLevel.Debug, tag, scope, message, null); }
        public void debug(String message, Exception ex) { write(LogLevel.Debug, tag, null, message, ex); }
        public void info(String message) { write(LogLevel.Info, tag, null, message, null); }
        public void info(String scope, String message) { write(LogLevel.Info, tag, scope, message, null); }
        public void warn(String message) { write(LogLevel.Warn, tag, null, message, null); }
        public void warn(String scope, String message) { write(LogLevel.Warn, tag, scope, message, null); }
        public void warn(String scope, String message, Exception ex) { write(LogLevel.Warn, tag, scope, message, ex); }
        public void error(String message) { write(LogLevel.Error, tag, null, message, null); }
        public void error(String message, Exception ex) { write(LogLevel.Error, tag, null, message, ex); }
        public void error(String scope, String message, Exception ex) { write(LogLevel.Error, tag, scope, message, ex); }
        public void fatal(String message) { write(LogLevel.Fatal, tag, null, message, null); }
    }
}
