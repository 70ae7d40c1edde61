package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Wildcard mode: the text is matched as typed, as a WildcardPredicate pattern.
 */
final class OptionsPatternFactory extends DelegatingPatternFactory {
  private static final PatternFactory WILDCARD = WildcardPredicate::new;

  OptionsPatternFactory(final @NotNull PatternOptions options) {
    // Ignore case wraps the wildcard factory, so pattern and text are both lower-cased first.
    super(options.isIgnoreCase() ? new IgnoreCasePatternFactory(WILDCARD) : WILDCARD);
  }
}
