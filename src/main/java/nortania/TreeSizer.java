/*
 * Sets a tree widget's size in one call, from a Point holding width and height.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

final class TreeSizer {
  private TreeSizer() {}

  static void apply(final @NotNull Tree tree, final @NotNull Point size) {
    tree.setSize(size);
  }
}
