/*
 * Immutable holder of one matching option: whether case is ignored.
 */
package nortania;

final class PatternOptions {
  private final boolean ignoreCase;

  PatternOptions(final boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  boolean isIgnoreCase() {
    return ignoreCase;
  }
}
