package nortania;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Matches the whole text: "*" stands for any run of characters, "?" for exactly one, and every
 * other character for itself, case-sensitively.
 */
final class WildcardPredicate implements Predicate<String> {
  private final @NotNull String pattern;
  private final @NotNull Pattern regex;

  WildcardPredicate(final @NotNull String pattern) {
    this.pattern = pattern;
    final StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      if (c == '*')
        regex.append(".*");
      else if (c == '?')
        regex.append('.');
      else
        regex.append(Pattern.quote(String.valueOf(c)));
    }
    // DOTALL lets "*" and "?" match line breaks too.
    this.regex = Pattern.compile(regex.toString(), Pattern.DOTALL);
  }

  @Override
  public boolean test(final String text) {
    // matches, not find: "a*c" accepts "ac" but rejects "abcd".
    return regex.matcher(text).matches();
  }

  @Override
  public String toString() {
    return pattern;
  }
}
