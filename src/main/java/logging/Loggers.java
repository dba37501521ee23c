package logging;

import org.slf4j.LoggerFactory;

/**
 * Hands out one {@link Logger2} per class.
 */
public final class Loggers {
    private Loggers() {
    }

    public static Logger2 getLogger(Class<?> type) {
        return new Logger2(LoggerFactory.getLogger(type));
    }
}
