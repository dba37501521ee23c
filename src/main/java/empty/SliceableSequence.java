package empty;

/** A sequence that can give the part of it from an index on. */
interface SliceableSequence {
    SliceableSequence slice(int index);
}
