/*
 * Provides three shared Symbol markers labeled NULL, UNINITIALIZED and DONE, each a distinct
 * instance for flagging special states.
 */
package coroutines.internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class SentinelValues {
    public static final Symbol NULL_MARKER = new Symbol("NULL");
    public static final Symbol UNINITIALIZED_MARKER = new Symbol("UNINITIALIZED");
    public static final Symbol DONE_MARKER = new Symbol("DONE");
}
