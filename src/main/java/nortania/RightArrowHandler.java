/*
 * Key action that calls the tree's expandSelected and holds no state of its own.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class RightArrowHandler implements KeyTarget {
  private final @NotNull NodeTree tree;

  RightArrowHandler(final @NotNull NodeTree tree) {
    this.tree = tree;
  }

  @Override
  public void run() {
    tree.expandSelected();
  }
}
