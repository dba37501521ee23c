package x9;

import org.slf4j.Logger;

/**
 * Thin logger over slf4j; the one-letter methods are the short forms the callers use.
 */
public final class Slf4jLogger {

    private final Logger logger;

    Slf4jLogger(Logger logger) {
        this.logger = logger;
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void error(String message) {
        logger.error(message);
    }

    /** Warning with an error. */
    public void a(String message, Throwable error) {
        logger.warn(message, error);
    }

    /** Info with one argument. */
    public void b(String format, Object argument) {
        logger.info(format, argument);
    }

    /** Debug with one argument. */
    public void f(String format, Object argument) {
        logger.debug(format, argument);
    }

    /** Info with several arguments. */
    public void s(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    /** Debug message. */
    public void t(String message) {
        logger.debug(message);
    }

    /** Error with an error. */
    public void o(String message, Throwable error) {
        logger.error(message, error);
    }

    /** Warning with one argument and an error. */
    public void j(String format, Object argument, Throwable error) {
        logger.warn(format, argument, error);
    }

    /** Warning with an error. */
    public void q(String message, Throwable error) {
        logger.warn(message, error);
    }
}
