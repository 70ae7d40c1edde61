/*
 * Makes patterns match anywhere in a string by putting a star in front, unless the source already
 * starts with a star or question mark, then sends the result through the shared base chain.
 */
package nortania;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class PrefixStarPatternFactory extends DelegatingPatternFactory {
  public static final @NotNull PatternFactory INSTANCE = new PrefixStarPatternFactory(BasePatternFactory.INSTANCE);

  private PrefixStarPatternFactory(@NotNull PatternFactory delegate) {
    super(delegate);
  }

  @Override
  public @NotNull Predicate createPattern(final @NotNull String source) {
    // Example: "abc" becomes "*abc" here, and the space step in the base chain appends a star,
    // giving "*abc*".
    return super.createPattern(source.startsWith("*") || source.startsWith("?") ? source : "*" + source);
  }
}
