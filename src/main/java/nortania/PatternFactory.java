/*
 * Turns a text pattern into a predicate used to match strings.
 */
package nortania;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public interface PatternFactory {
  @NotNull Predicate createPattern(@NotNull String text);
}
