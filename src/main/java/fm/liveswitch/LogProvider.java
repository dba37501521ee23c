/*
 * Base for log sinks: log filters each event by comparing level ordinals and hands the events that
 * pass to the subclass's doLog.
 */
package fm.liveswitch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Where log lines go; register one with Log.registerProvider. */
public abstract class LogProvider {
    private LogLevel level = LogLevel.Info;

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    public void log(LogEvent logEvent) {
        // Ordinals run from Verbose to None. With the default Info (2), a Debug event (1) is
        // dropped and a Warn event (3) passes.
        if (logEvent.getLevel().ordinal() >= level.ordinal()) {
            doLog(logEvent);
        }
    }

    protected abstract void doLog(LogEvent logEvent);

    public static String getPrefixTimestamp(Date timestamp) {
        // SimpleDateFormat keeps mutable state, so a fresh one per call means no instance is
        // shared between threads; the zone is set to UTC to match the literal Z in the pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(timestamp);
    }
}
