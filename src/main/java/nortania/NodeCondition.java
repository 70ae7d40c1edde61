/*
 * Cancellation condition bound to one node: each call to holds first switches the owning
 * ProcessController into checking mode, then returns what checkNode reports for that node.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class NodeCondition implements Condition {
  private final @NotNull ProcessController owner;
  private final @NotNull TreeNode node;

  NodeCondition(final @NotNull ProcessController owner, final @NotNull TreeNode node) {
    this.owner = owner;
    this.node = node;
  }

  @Override
  public boolean holds() {
    this.owner.setChecking(true);
    return this.owner.checkNode(this.node);
  }
}
