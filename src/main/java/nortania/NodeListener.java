package nortania;

/**
 * Callbacks for a node being expanded or collapsed in the tree.
 */
public interface NodeListener {
  void onExpanded(TreeNode treeNode);
  void onCollapsed(TreeNode treeNode);
}
