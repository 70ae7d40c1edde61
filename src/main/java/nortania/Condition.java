/*
 * A single yes-or-no check, which NodeProcessor takes as a cancellation signal.
 */
package nortania;

public interface Condition {
  boolean holds();
}
