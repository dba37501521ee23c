/*
 * A weak reference to a Throwable whose equality and hash follow the identity of the referent, so
 * it can key a hash map without keeping exceptions alive.
 */
package io;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class IdentityWeakReference extends WeakReference<Throwable> {

    private final int identityHash;

    public IdentityWeakReference(final Throwable ref, final ReferenceQueue<Throwable> q) {
        super(ref, q);
        // The hash is captured up front so that it stays stable after the referent is collected
        // and get() returns null.
        identityHash = System.identityHashCode(ref);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == null || obj.getClass() != IdentityWeakReference.class) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        IdentityWeakReference that = (IdentityWeakReference) obj;
        // Both the stored hash and the referent must match, so two cleared references, whose get()
        // both return null, compare equal only when their stored hashes are equal.
        return this.identityHash == that.identityHash && this.get() == that.get();
    }

    @Override
    public final int hashCode() {
        return identityHash;
    }


}
