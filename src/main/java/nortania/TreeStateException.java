package nortania;

/**
 * The widget's items and the node model no longer agree.
 */
public class TreeStateException extends RuntimeException {
  /**
   * Unchecked, so it can be thrown from listeners without declaring it.
   */
  public TreeStateException() {}

  public TreeStateException(final String message) {
    super(message);
  }
}
