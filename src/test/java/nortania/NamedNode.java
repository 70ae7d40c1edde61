package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A TreeNode holding a name, for the tests and the example.
 */
class NamedNode extends TreeNode {
  /**
   * Not final, so a test can rename a node and then fire its change.
   */
  String name;

  NamedNode(final @NotNull String name, final @NotNull NamedNode... children) {
    this.name = name;
    for (NamedNode child : children)
      append(child);
  }

  @Override
  public String toString() {
    return name;
  }
}
