package nortania;

import org.jetbrains.annotations.NotNull;

public class ProcessController {
  private volatile boolean checking;

  /**
   * Records that a processor polls this controller.
   */
  public void setChecking(final boolean checking) {
    this.checking = checking;
  }

  /**
   * Whether work on the node is to stop: the calling thread was interrupted.
   */
  public boolean checkNode(final @NotNull TreeNode node) {
    // The node is not inspected; only the thread's interrupt flag counts, and isInterrupted leaves
    // it set.
    return Thread.currentThread().isInterrupted();
  }
}
