package nortania;

/**
 * Told when the selection is opened by double-click or Enter.
 */
public interface SelectionPainter {
  /**
   * Called from LabelAdapter, which then reports the double-click consumed.
   */
  void selectionOpened();
}
