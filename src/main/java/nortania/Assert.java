/*
 * Throws IllegalStateException when a consistency check fails; the value overload checks for
 * non-null and then returns its argument, so a check can sit inside an expression.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Internal consistency checks: a failed one throws.
 */
final class Assert {
  private Assert() {}

  static void check(final boolean condition) {
    if (!condition)
      throw new IllegalStateException("check failed");
  }

  static <T> T check(final @Nullable T value) {
    check(value != null);
    return value;
  }
}
