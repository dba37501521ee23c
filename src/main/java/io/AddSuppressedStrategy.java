/*
 * Suppression strategy that delegates to Throwable.addSuppressed, so suppressed exceptions are
 * stored on the thrown exception itself.
 */
package io;

final class AddSuppressedStrategy extends SuppressionStrategy {

    @Override
    public final void addSuppression(final Throwable thrown, final Throwable suppress) {
        thrown.addSuppressed(suppress);
    }
}
