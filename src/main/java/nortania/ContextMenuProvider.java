/*
 * Callback that adds items to a pop-up menu before it shows.
 */
package nortania;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

public interface ContextMenuProvider {
  void fillMenu(@NotNull Menu menu);
}
