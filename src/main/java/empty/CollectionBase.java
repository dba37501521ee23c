package empty;

/** Base of the read-only collections. */
abstract class CollectionBase {
}
