package nodes;

/** A node reached over an edge of a tree; the tree knows its children. */
public interface EdgeNode {
}
