package logging;

import org.slf4j.Logger;

/**
 * Logger of the card protocol classes, over slf4j; arguments fill the "{}" placeholders.
 */
public final class Logger2 {
    private final Logger logger;

    Logger2(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void logArg(String format, Object argument) {
        logger.debug(format, argument);
    }

    public void logArgs(String format, Object first, Object second) {
        logger.debug(format, first, second);
    }
}
