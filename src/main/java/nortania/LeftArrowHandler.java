/*
 * Key action that calls the tree's collapseOthers and holds no state of its own.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class LeftArrowHandler implements KeyTarget {
  private final @NotNull NodeTree tree;

  LeftArrowHandler(final @NotNull NodeTree tree) {
    this.tree = tree;
  }

  @Override
  public void run() {
    tree.collapseOthers();
  }
}
