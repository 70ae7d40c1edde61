/*
 * Selects every item directly on the widget, then calls the tree's syncSelection after that
 * change.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class SelectAllKeyHandler implements KeyTarget {
  private final @NotNull NodeTree tree;

  SelectAllKeyHandler(final @NotNull NodeTree tree) {
    this.tree = tree;
  }

  @Override
  public void run() {
    tree.getTree().selectAll();
    tree.syncSelection();
  }
}
