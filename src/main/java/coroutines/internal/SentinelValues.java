package coroutines.internal;

import symbols.NamedSymbol;

public abstract class SentinelValues {
    /**
     * Each marker is a single shared instance, distinct from the other two.
     */
    public static final NamedSymbol NULL_MARKER = new NamedSymbol("NULL");
    public static final NamedSymbol UNINITIALIZED_MARKER = new NamedSymbol("UNINITIALIZED");
    public static final NamedSymbol DONE_MARKER = new NamedSymbol("DONE");
}
