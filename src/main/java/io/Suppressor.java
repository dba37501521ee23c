package io;

/** A way of recording suppressed exceptions; SuppressionStrategyHolder hands out the current one. */
public interface Suppressor {
}
