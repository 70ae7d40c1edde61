/*
 * Per-node callbacks: measure and paint take an SWT drawing event, update fills in a widget item,
 * and dispose receives the owning tree.
 */
package nortania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * Draws the nodes of a NodeTree's owner-drawn items.
 */
public interface TreePainter {
  void measure(@NotNull TreeNode node, @NotNull Event event);

  void paint(@NotNull TreeNode node, @NotNull Event event);

  void update(@NotNull TreeNode node, @NotNull TreeItem item);

  void dispose(@NotNull NodeTree tree);
}
