package traversal;

import nodes.EdgeNode;
import nodes.RootNode;

/** A tree whose edges lead from a node to its children. */
public abstract class Tree {
    protected abstract Iterable childrenOf(EdgeNode node);

    static Iterable edgeChildren(Tree tree, EdgeNode node) {
        return tree.childrenOf(node);
    }

    static Iterable rootChildren(RootNode root) {
        return root;
    }
}
