/*
 * Abstract pair of hooks: accepts tests a parameter, and collectContinuations returns a
 * continuation array for it.
 */
package coroutines.internal;

import kotlin.coroutines.Continuation;

public abstract class ContinuationSource {
    public abstract boolean accepts(Object param);
    public abstract Continuation[] collectContinuations(Object param);
}
