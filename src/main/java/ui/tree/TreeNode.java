/*
 * Tree node with a title, indexed child labels and indexed children.
 */
package ui.tree;

public interface TreeNode {
    String getTitle();

    int size();

    String getLabelAt(int i);

    TreeNode getChildAt(int i);

    NodeKind iterator();

}
