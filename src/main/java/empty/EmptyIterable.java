/*
 * A stateless singleton sequence with no elements, usable wherever an ElementSequence or
 * SliceableSequence is expected.
 */
package empty;

import kotlin.collections.EmptyIterator;

import java.util.Iterator;

final class EmptyIterable implements ElementSequence, SliceableSequence {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    private EmptyIterable() {
    }

    @Override
    public EmptyIterable slice(int i) {
        // The shared instance is returned whatever i is, since the sequence has nothing to slice.
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
