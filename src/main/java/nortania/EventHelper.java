/*
 * Holds notes about events and GCs in weak maps, so no entry keeps its event or GC alive:
 * markHandled/isHandled flag an event, and begin/end bracket drawing so the GC's foreground and
 * background are put back afterwards.
 */
package nortania;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

final class EventHelper {
  private static final Set handled = Collections.newSetFromMap(new WeakHashMap());
  private static final Map savedColors = new WeakHashMap();

  private EventHelper() {}

  static void markHandled(final @NotNull Event event) {
    handled.add(event);
  }

  static boolean isHandled(final @NotNull Event event) {
    return handled.contains(event);
  }

  /**
   * Saves the foreground and background of the event's GC, for end to restore.
   */
  static void begin(final @NotNull Event event) {
    savedColors.put(event.gc, new Color[] {event.gc.getForeground(), event.gc.getBackground()});
  }

  static void end(final @NotNull Event event) {
    final GC gc = event.gc;
    final Color[] colors = (Color[])savedColors.remove(gc);
    // An end without a begin for this GC, or a second end, finds no saved pair and leaves the
    // colours as they are.
    if (colors == null)
      return;
    gc.setForeground(colors[0]);
    gc.setBackground(colors[1]);
  }
}
