/*
 * Treats a trailing space in the source as a request for an exact match; otherwise a star is
 * appended so the pattern matches by prefix.
 */
package nortania;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class SpacePatternFactory extends DelegatingPatternFactory {
  public SpacePatternFactory(final @NotNull PatternFactory delegate) {
    super(delegate);
  }

  @Override
  public @NotNull Predicate createPattern(final @NotNull String source) {
    boolean exactMatch = source.endsWith(" ");
    String value = TextUtil.strip(source, "", " ");
    // A value ending in a star always switches exact matching off.
    if (value.endsWith("*"))
      exactMatch = false;

    if (exactMatch) {
      // Exact mode appends a space to the pattern and also to every tested string, so the
      // pattern's space lines up with the end of the tested text.
      final Predicate predicate = super.createPattern(value + ' ');
      return new Predicate<String>() {
        public boolean test(final String what) {
          return predicate.test(what + ' ');
        }
      };
    } else if (value.endsWith("*") || value.endsWith("?"))
      return super.createPattern(value);
    else
      return super.createPattern(value + '*');
  }
}
