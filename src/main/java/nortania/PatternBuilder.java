/*
 * Chooses a pattern factory from two flags: wildcard mode uses OptionsPatternFactory, otherwise
 * DefaultPatternFactory over the shared base chain, optionally wrapped for case-insensitive
 * matching.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class PatternBuilder {
  public static @NotNull PatternFactory create(boolean wildcard, boolean ignoreCase) {
    DelegatingPatternFactory factory;
    // In wildcard mode ignoreCase is carried by PatternOptions rather than by a wrapping factory.
    if (wildcard) {
      factory = new OptionsPatternFactory(new PatternOptions(ignoreCase));
    } else {
      factory = new DefaultPatternFactory(BasePatternFactory.INSTANCE);
      if (ignoreCase)
        factory = new IgnoreCasePatternFactory(factory);
    }
    return factory;
  }
}
