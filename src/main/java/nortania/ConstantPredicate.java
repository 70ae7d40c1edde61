/*
 * Predicate that ignores its input and returns a fixed answer; TRUE and FALSE are the only
 * instances because the constructor is private.
 */
package nortania;

import java.util.function.Predicate;

public final class ConstantPredicate implements Predicate {
  public static final Predicate TRUE = new ConstantPredicate(true);
  public static final Predicate FALSE = new ConstantPredicate(false);

  private final boolean value;

  private ConstantPredicate(final boolean value) {
    this.value = value;
  }

  public boolean accepts(final String what) {
    return this.value;
  }

  @Override
  public boolean test(Object o) {
    // The argument is cast to String before accepts runs, even though accepts ignores it.
    return accepts((String) o);
  }
}
