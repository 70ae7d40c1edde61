/*
 * Orders two ints by value, giving negative, zero or positive.
 */
package nortania;

final class Comparisons {
  private Comparisons() {}

  static int compare(final int value1, final int value2) {
    return Integer.compare(value1, value2);
  }
}
