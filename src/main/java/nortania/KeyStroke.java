/*
 * A key plus an exact set of modifiers, tested against SWT key events.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

final class KeyStroke {
  private final int modifiers;
  private final int key;

  private KeyStroke(final int modifiers, final int key) {
    this.modifiers = modifiers;
    this.key = Character.toLowerCase(key);
  }

  static @NotNull KeyStroke of(final int modifiers, final int key) {
    return new KeyStroke(modifiers, key);
  }

  /**
   * Letters match regardless of case, as SWT reports 'a' for A.
   */
  boolean matches(final @NotNull Event event) {
    // Masking drops state bits that are not modifiers, such as mouse buttons; the rest must match
    // exactly, so Ctrl+Shift+A never matches a stroke for Ctrl+A.
    return (event.stateMask & SWT.MODIFIER_MASK) == modifiers && Character.toLowerCase(event.keyCode) == key;
  }
}
