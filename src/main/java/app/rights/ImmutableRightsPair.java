/*
 * Holds two lists of rights behind unmodifiable views, plus a set built from the first list for
 * membership queries.
 */
package app.rights;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImmutableRightsPair implements RightsPair {
    private final List first;
    private final List second;
    private final Set firstSet;

    public ImmutableRightsPair(List first, List second) {
        this.first = Collections.unmodifiableList(first);
        this.second = Collections.unmodifiableList(second);
        // The set is built from the caller's list, so duplicates collapse and later changes to
        // that list do not reach the set.
        this.firstSet = new HashSet<>(first);
    }

    /* copy constructor; the set gets its own copy */
    ImmutableRightsPair(ImmutableRightsPair original) {
        first = original.first;
        second = original.second;
        // The copy shares the unmodifiable list views but gets its own set.
        firstSet = new HashSet<>(original.firstSet);
    }

    @Override
    public List getFirst() {
        return this.second;
    }

    @Override
    public List getSecond() {
        return this.first;
    }

    public Set getFirstSet() {
        return Collections.unmodifiableSet(this.firstSet);
    }
}
