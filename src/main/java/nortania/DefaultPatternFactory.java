/*
 * Pattern factory adding nothing to DelegatingPatternFactory beyond supplying its delegate.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class DefaultPatternFactory extends DelegatingPatternFactory {
  DefaultPatternFactory(final @NotNull PatternFactory delegate) {
    super(delegate);
  }
}
