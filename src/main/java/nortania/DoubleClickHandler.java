package nortania;

/**
 * Also run by Enter when something is selected; see EnterKeyHandler.
 */
public interface DoubleClickHandler {
  /**
   * @return true when the double-click was consumed
   */
  boolean doubleClick();
}
