/*
 * Maps exceptions to lists of their suppressed exceptions without keeping the exceptions alive.
 * Keys are identity-based weak references. Entries whose exception has been collected are purged
 * from the map at the start of each lookup by draining the reference queue.
 */
package io;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressedExceptionCache {

    private final ConcurrentHashMap<IdentityWeakReference, List<Throwable>> cache =
            new ConcurrentHashMap<>(16, 0.75f, 10);
    private final ReferenceQueue<Throwable> queue = new ReferenceQueue<>();

    public final List<Throwable> getOrCreateSuppressed(final Throwable throwable, final boolean create) {
        Reference<? extends Throwable> cleared;
        // Collected keys arrive on this queue because stored keys are registered with it, and
        // removing them stops the map from filling with dead entries.
        while ((cleared = this.queue.poll()) != null) {
            this.cache.remove(cleared);
        }
        // This probe key is not registered with the queue, so discarding it never leads to a
        // removal.
        IdentityWeakReference currentKey = new IdentityWeakReference(throwable, null);
        List<Throwable> previous = this.cache.get(currentKey);
        if (previous != null) {
            return previous;
        }
        // A Vector synchronizes each add, for callers that append to the same list from several
        // threads.
        final List<Throwable> newList = new Vector<>(2);
        // putIfAbsent settles a race between threads: if another thread inserted first, its list
        // is returned and the new list is dropped.
        previous = this.cache.putIfAbsent(
            new IdentityWeakReference(throwable, this.queue),
            newList
        );
        if (previous == null) {
            return newList;
        }
        return previous;
    }

}
