/*
 * Holds one shared zero-length Continuation array for returning empty results without allocating.
 */
package coroutines.internal;

import kotlin.coroutines.Continuation;

public abstract class EmptyContinuations {
    public static final Continuation[] EMPTY = new Continuation[0];
}
