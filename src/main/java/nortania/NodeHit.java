package nortania;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * The node found at a point, with its item's bounds.
 */
public final class NodeHit {
  private final @NotNull TreeNode node;
  private final @NotNull Rectangle bounds;

  NodeHit(final @NotNull TreeNode node, final @NotNull Rectangle bounds) {
    this.node = node;
    this.bounds = bounds;
  }

  public @NotNull TreeNode getNode() {
    return node;
  }

  /**
   * Returns the held Rectangle itself, so a caller's changes show in later calls.
   */
  public @NotNull Rectangle getBounds() {
    return bounds;
  }
}
