/*
 * Builds wildcard predicates from source strings; the shared INSTANCE sends every request through
 * a SpacePatternFactory before it reaches this class.
 */
package nortania;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class BasePatternFactory implements PatternFactory {
  public static final PatternFactory INSTANCE = new SpacePatternFactory(new BasePatternFactory());

  private BasePatternFactory() {}

  @Override
  public @NotNull Predicate createPattern(final @NotNull String source) {
    // A trailing star or question mark is kept as is; otherwise a star is appended, so "abc"
    // becomes "abc*" and matches by prefix.
    if (source.endsWith("*") || source.endsWith("?"))
      return new WildcardPredicate(source);
    else
      return new WildcardPredicate(source + "*");
  }
}
