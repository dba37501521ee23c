/*
 * Adapts Tree.edgeChildren to Traversal.ChildrenFunction, casting each node to EdgeNode and
 * resolving it against the stored tree.
 */
package traversal;

import graph.Traversal;
import nodes.EdgeNode;

class EdgeChildren implements Traversal.ChildrenFunction {
    private final Tree tree;

    public EdgeChildren(final Tree tree) {
        this.tree = tree;
    }

    @Override
    public Iterable children(final Object node) {
        return Tree.edgeChildren(tree, (EdgeNode) node);
    }
}
