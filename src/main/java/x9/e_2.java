package x9;

import org.slf4j.LoggerFactory;

/**
 * Logger factory: one {@link c_2} per class, backed by slf4j.
 */
public final class e_2 {

    private e_2() {
    }

    public static c_2 k(Class<?> type) {
        return new c_2(LoggerFactory.getLogger(type));
    }
}
