/*
 * Base predicate that forwards both test and toString to a wrapped predicate, so a subclass
 * changes only what it overrides.
 */
package nortania;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

abstract public class PredicateWrapper implements Predicate {
  private final Predicate delegate;

  protected PredicateWrapper(final @NotNull Predicate delegate) {
    this.delegate = delegate;
  }

  public boolean accepts(final String object) {
    return delegate.test(object);
  }

  @Override
  public String toString() {
    return delegate.toString();
  }

  @Override
  public boolean test(Object o) {
    // The argument is cast to String, and accepts then passes it to the wrapped predicate.
    return accepts((String) o);
  }
}
