/*
 * A Suppressor with no members of its own, which SuppressionStrategyHolder installs as its
 * starting strategy.
 */
package io;

final class NullSuppressionStrategy implements Suppressor {

    NullSuppressionStrategy() {
    }

}
