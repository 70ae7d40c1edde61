/*
 * Key action that calls the double-click handler only while the tree has at least one selected
 * item, ignoring whether the handler consumed it.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class EnterKeyHandler implements KeyTarget {
  private final @NotNull NodeTree tree;
  private final @NotNull DoubleClickHandler handler;

  EnterKeyHandler(final @NotNull NodeTree tree, final @NotNull DoubleClickHandler handler) {
    this.tree = tree;
    this.handler = handler;
  }

  @Override
  public void run() {
    if (tree.getSelectionCount() > 0)
      handler.doubleClick();
  }
}
