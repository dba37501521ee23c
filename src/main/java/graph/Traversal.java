package graph;

/** Walks a graph; ChildrenFunction gives a node's children. */
public abstract class Traversal {
    public interface ChildrenFunction {
        Iterable children(Object node);
    }
}
