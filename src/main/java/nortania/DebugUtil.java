package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DebugUtil {
  /**
   * On when the JVM runs with assertions enabled (-ea).
   */
  static final boolean DEBUG = DebugUtil.class.desiredAssertionStatus();

  private DebugUtil() {}

  /**
   * Gives "null" rather than throwing, so any node can go into a message.
   */
  static @NotNull String describe(final @Nullable TreeNode node) {
    return node == null ? "null" : node.toPath().toString();
  }
}
