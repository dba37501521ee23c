/*
 * Stateless ChildrenFunction that casts each node to RootNode and returns Tree.rootChildren for
 * it; INSTANCE is a shared instance.
 */
package traversal;

import graph.Traversal;
import nodes.RootNode;

class RootChildren implements Traversal.ChildrenFunction {
    public static final RootChildren INSTANCE = new RootChildren();

    public RootChildren() {
    }

    @Override
    public Iterable children(final Object node) {
        return Tree.rootChildren((RootNode) node);
    }
}
