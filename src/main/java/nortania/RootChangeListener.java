/*
 * Passes each model change on to the tree one-to-one: an insertion goes to insertNodeAt with the
 * same position, a removal to removeChild with both parent and child, and a node change to
 * onNodeChanged.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Carries the model's changes on the root to the tree's items.
 */
final class RootChangeListener implements TreeChangeListener {
  private final @NotNull NodeTree tree;

  RootChangeListener(final @NotNull NodeTree tree) {
    this.tree = tree;
  }

  @Override
  public void onInserted(final @NotNull TreeNode element, final int position) {
    tree.insertNodeAt(element, position);
  }

  @Override
  public void onRemoved(final @NotNull TreeNode parent, final @NotNull TreeNode child) {
    tree.removeChild(parent, child);
  }

  @Override
  public void onChanged(final @NotNull TreeNode node) {
    tree.onNodeChanged(node);
  }
}
