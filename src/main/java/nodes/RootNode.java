package nodes;

/** The root of a tree; iterating it gives its children. */
public interface RootNode extends Iterable {
}
