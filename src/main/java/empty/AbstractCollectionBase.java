/*
 * Adds no members and only narrows CollectionBase to a package-private abstract type.
 */
package empty;

abstract class AbstractCollectionBase extends CollectionBase {
}
