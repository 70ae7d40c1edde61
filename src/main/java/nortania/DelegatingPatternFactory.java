/*
 * Base for factories that rewrite the source text and then hand it to a wrapped factory;
 * subclasses override createPattern and call super to reach the delegate.
 */
package nortania;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public abstract class DelegatingPatternFactory implements PatternFactory {
  private final @NotNull PatternFactory delegate;

  protected DelegatingPatternFactory(final @NotNull PatternFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public @NotNull Predicate createPattern(final @NotNull String source) {
    return delegate.createPattern(source);
  }
}
