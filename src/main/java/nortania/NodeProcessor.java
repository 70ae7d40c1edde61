/*
 * Base for processors that work on a tree node while polling a cancellation condition, either
 * returning one result or pushing results into a collector; validate does nothing and getConfig
 * returns null unless a subclass overrides them.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeProcessor {
  protected  NodeProcessor() {
  }

  public abstract @Nullable ProcessResult process(final @NotNull TreeNode node, final @NotNull Condition cancellation);

  public abstract void processWith(final @NotNull TreeNode node, final @NotNull Condition cancellation, final @NotNull ResultCollector results);

  protected void validate(final @NotNull TreeNode node, final @NotNull ResultCollector results) {
  }

  public @Nullable ProcessorConfig getConfig() {
    return null;
  }
}
