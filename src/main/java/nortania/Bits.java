package nortania;

final class Bits {
  private Bits() {}

  /**
   * Whether all of the bits are set in the value.
   */
  static boolean has(final int value, final int bits) {
    // With bits 0 this is always true; has(6, 2) is true since 6 & 2 == 2.
    return (value & bits) == bits;
  }
}
