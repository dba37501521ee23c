package x9;

import org.slf4j.LoggerFactory;

/**
 * Logger factory: one {@link Slf4jLogger} per class, backed by slf4j.
 */
public final class Slf4jLoggers {

    private Slf4jLoggers() {
    }

    public static Slf4jLogger getLogger(Class<?> type) {
        return new Slf4jLogger(LoggerFactory.getLogger(type));
    }
}
