package empty;

import java.util.Iterator;

/** A sequence of elements, walked by its iterator. */
interface ElementSequence {
    Iterator iterator();
}
