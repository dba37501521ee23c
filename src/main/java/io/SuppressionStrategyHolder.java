/*
 * Holds the current Suppressor in a volatile static field, starting from a
 * NullSuppressionStrategy, and returns it through get().
 */
package io;

public abstract class SuppressionStrategyHolder {

    private static final Suppressor NOOP = new NullSuppressionStrategy();

    private static volatile Suppressor strategy;

    static {
        strategy = NOOP;
    }

    public static Suppressor get() {
        return strategy;
    }

}
