/*
 * Builds the delegate's predicate from the lower-cased pattern and lower-cases each tested text
 * before passing it on; Locale.ROOT keeps this folding independent of the default locale.
 */
package nortania;

import java.util.Locale;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Folds both the pattern and the matched text to lower case.
 */
final class IgnoreCasePatternFactory extends DelegatingPatternFactory {
  IgnoreCasePatternFactory(final @NotNull PatternFactory delegate) {
    super(delegate);
  }

  @Override
  public @NotNull Predicate createPattern(final @NotNull String source) {
    return new PredicateWrapper(super.createPattern(source.toLowerCase(Locale.ROOT))) {
      @Override
      public boolean accepts(final String object) {
        return super.accepts(object.toLowerCase(Locale.ROOT));
      }
    };
  }
}
