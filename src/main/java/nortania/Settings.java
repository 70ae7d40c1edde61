package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Settings come from Java system properties, e.g. -Dtree.lazy=false.
 */
final class Settings {
  private Settings() {}

  static boolean getBoolean(final @NotNull String key, final boolean defaultValue) {
    final String value = System.getProperty(key);
    // Any value other than "true", ignoring case, reads as false, not as the default.
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
