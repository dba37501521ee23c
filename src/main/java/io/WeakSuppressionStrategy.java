/*
 * Records suppressed exceptions in a side cache rather than on the thrown exception, and rejects
 * an exception suppressing itself. Entries disappear once the thrown exception is garbage
 * collected.
 */
package io;

import java.util.List;

final class WeakSuppressionStrategy extends SuppressionStrategy {

    private final SuppressedExceptionCache suppressions = new SuppressedExceptionCache();

    @Override
    public final void addSuppression(final Throwable thrown, final Throwable suppress) {
        if (suppress == thrown) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppress);
        }
        // One list is shared per thrown exception, so repeated calls append to the same list.
        final List<Throwable> list = this.suppressions.getOrCreateSuppressed(thrown, true);
        list.add(suppress);
    }

}
