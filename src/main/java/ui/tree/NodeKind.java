package ui.tree;

/** What TreeNode.iterator returns: the kind of a node's entries. */
public interface NodeKind {
}
