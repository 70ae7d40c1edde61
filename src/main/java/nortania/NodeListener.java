package nortania;

/**
 * Callbacks for a node being attached to or detached from a tree.
 */
public interface NodeListener {
  void onAttached(TreeNode treeNode);
  void onDetached(TreeNode treeNode);
}
