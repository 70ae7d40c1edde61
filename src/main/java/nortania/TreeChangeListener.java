/*
 * Receives notices of insertions, removals and changes; TreeNode only notifies listeners
 * registered on the tree's root.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

interface TreeChangeListener {
  void onInserted(final @NotNull TreeNode element, final int position);
  
  void onRemoved(final @NotNull TreeNode parent, final @NotNull TreeNode child);
  
  void onChanged(final @NotNull TreeNode node);
}
