/*
 * Suppression strategy that discards every suppressed exception without recording it anywhere.
 */
package io;

final class NoOpSuppressionStrategy extends SuppressionStrategy {

    @Override
    public final void addSuppression(final Throwable thrown, final Throwable suppress) {
    }

}
