/*
 * Adds no members and exposes IterableBase as a public abstract base for subclassing.
 */
package empty;

public abstract class AbstractIterable extends IterableBase {
}
