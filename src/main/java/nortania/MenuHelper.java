package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

final class MenuHelper {
  private MenuHelper() {}

  /**
   * Shows a new pop-up menu, filled by the provider, at the point in display coordinates. It is
   * disposed once hidden, after a chosen item has had its selection event.
   */
  static void show(final @NotNull ContextMenuProvider provider, final @NotNull Point location, final @NotNull Control control) {
    final Menu menu = new Menu(control);
    provider.fillMenu(menu);
    menu.setLocation(location);
    // Dispose later, not inside Hide: Hide comes before the chosen item's Selection event, which
    // needs the menu.
    menu.addListener(SWT.Hide, event -> control.getDisplay().asyncExec(menu::dispose));
    menu.setVisible(true);
  }
}
