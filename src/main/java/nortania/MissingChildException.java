package nortania;

/**
 * Thrown by TreeNode.getChild for a node without children.
 */
public class MissingChildException extends RuntimeException {
  /**
   * Unchecked, so callers of getChild need no throws clause.
   */
  public MissingChildException() {}
}
