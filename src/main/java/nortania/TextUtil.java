package nortania;

import org.jetbrains.annotations.NotNull;

final class TextUtil {
  private TextUtil() {}

  /**
   * Drops the leading run of characters found in leading and the trailing run of characters found
   * in trailing.
   */
  static @NotNull String strip(final @NotNull String text, final @NotNull String leading, final @NotNull String trailing) {
    int start = 0;
    int end = text.length();
    while (start < end && leading.indexOf(text.charAt(start)) >= 0)
      start++;
    // end > start keeps the runs from overlapping: strip("--a--", "-", "-") gives "a", and "---"
    // gives "".
    while (end > start && trailing.indexOf(text.charAt(end - 1)) >= 0)
      end--;
    return text.substring(start, end);
  }
}
