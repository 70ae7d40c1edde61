package nortania;

import org.jetbrains.annotations.NotNull;

final class NodeFormatter {
  private NodeFormatter() {}

  /**
   * The node's own text, as its toString gives it.
   */
  static @NotNull String format(final TreeNode node) {
    // String.valueOf gives "null" for a null node instead of throwing.
    return String.valueOf(node);
  }
}
