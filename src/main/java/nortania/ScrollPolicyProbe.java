package nortania;

/**
 * Holds no state; the answer depends only on SWT's platform.
 */
final class ScrollPolicyProbe {
  /**
   * Whether reveal needs its second, asynchronous pass: everywhere but on macOS.
   */
  boolean isRequired() {
    return !Platform.isMac();
  }
}
