package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class KeyBinder {
  private KeyBinder() {}

  /**
   * A matching key press runs the target and is consumed.
   */
  static void bind(final @NotNull KeyTarget target, final @NotNull KeyStroke stroke, final @NotNull Control control) {
    control.addListener(SWT.KeyDown, event -> {
      if (stroke.matches(event)) {
        target.run();
        // Clearing doit cancels the key, so the control does not also act on it.
        event.doit = false;
      }
    });
  }
}
