/*
 * Sends log events to Android logcat. Each event becomes one or more lines of the form "timestamp
 * [thread] [tag][scope][context] message", and its level picks the logcat priority. Messages over
 * 2000 characters are first split into pieces that are logged one by one, and each piece carries
 * the same prefix.
 */
package fm.liveswitch.android;

import fm.liveswitch.Log;
import fm.liveswitch.LogEvent;
import fm.liveswitch.LogLevel;
import fm.liveswitch.StringExtensions;

public class LogProvider extends fm.liveswitch.LogProvider {
    public LogProvider() {
        this(Log.getDefaultLogLevel());
    }

    public LogProvider(LogLevel level) {
        setLevel(level);
    }

    @Override
    protected void doLog(LogEvent logEvent) {
        String[] ex = null;
        // Only messages longer than 2000 characters are split, on CRLF breaks. A long message with
        // no CRLF stays as one piece.
        if (logEvent.getMessage().length() > 2000) {
            ex = logEvent.getMessage().split("\\r\\n");
        }
        else {
            ex = new String[]{logEvent.getMessage()};
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (logEvent.getContext() != null) {
            for (String[] pair : logEvent.getContext().toPairArray()) {
                stringBuilder.append("[");
                stringBuilder.append(pair[0]);
                stringBuilder.append(" = ");
                stringBuilder.append(pair[1]);
                stringBuilder.append("]");
            }
        }

        String tag = logEvent.getTag() == null ? "-" : logEvent.getTag();
        String scope = logEvent.getScope() == null ? "-" : logEvent.getScope();
        // A dash fills any empty field so the bracket columns stay fixed. Context pairs ("a","1")
        // and ("b","2") give "[a = 1][b = 2]".
        String context = stringBuilder.length() != 0 ? stringBuilder.toString() : "-";
        for (String message : ex) {
            String prefix = fm.liveswitch.LogProvider.getPrefixTimestamp(logEvent.getTimestamp());
            Long thread = Long.valueOf(logEvent.getThreadId());
            String realmessage = StringExtensions.format("{0} [{1}] [{2}][{3}][{4}] {5}", prefix, thread, tag, scope, context, message);
            // Error and Fatal both go to logcat error, and any other level goes to verbose. The
            // raw tag is passed here, not the dash used inside the message.
            if (logEvent.getLevel() == LogLevel.Debug) {
                android.util.Log.d(logEvent.getTag(), realmessage, logEvent.getException());
            } else if (logEvent.getLevel() == LogLevel.Info) {
                android.util.Log.i(logEvent.getTag(), realmessage, logEvent.getException());
            } else if (logEvent.getLevel() == LogLevel.Warn) {
                android.util.Log.w(logEvent.getTag(), realmessage, logEvent.getException());
            } else if (logEvent.getLevel() == LogLevel.Error || logEvent.getLevel() == LogLevel.Fatal) {
                android.util.Log.e(logEvent.getTag(), realmessage, logEvent.getException());
            } else {
                android.util.Log.v(logEvent.getTag(), realmessage, logEvent.getException());
            }
        }

    }
}
