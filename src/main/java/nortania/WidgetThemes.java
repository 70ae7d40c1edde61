package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class WidgetThemes {
  /**
   * One shared instance, holding no state.
   */
  private static final WidgetThemes INSTANCE = new WidgetThemes();

  static @NotNull WidgetThemes get() {
    return INSTANCE;
  }

  /**
   * Throws unless called on a UI thread.
   */
  static void checkThread() {
    // Display.getCurrent is null on a thread with no Display; SWT.error then throws an
    // SWTException.
    if (Display.getCurrent() == null)
      SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
  }

  /**
   * Whether the control keeps the platform's own colours: its background is the list background.
   */
  boolean isNative(final @NotNull Control control) {
    // Any other background, even a close match, counts as not native.
    return control.getBackground().equals(control.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
  }
}
