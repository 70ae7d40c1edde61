/*
 * Double-click handler that tells the selection painter the selection was opened and always
 * reports the click consumed.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class LabelAdapter implements DoubleClickHandler {
  private final @NotNull SelectionPainter listener;

  LabelAdapter(final @NotNull SelectionPainter listener) {
    this.listener = listener;
  }

  @Override
  public boolean doubleClick() {
    listener.selectionOpened();
    return true;
  }
}
