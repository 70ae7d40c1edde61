/*
 * Checks the predicates that PatternBuilder.create(wildcard, ignoreCase).createPattern returns, in
 * plain mode, in ignore-case mode, in wildcard mode, and for PrefixStarPatternFactory.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class PatternBuilderTest {
  private static Predicate pattern(final boolean wildcard, final boolean ignoreCase, final String text) {
    return PatternBuilder.create(wildcard, ignoreCase).createPattern(text);
  }

  @Test
  void plainTextIsACaseSensitivePrefix() {
    assertTrue(pattern(false, false, "ab").test("abc"));
    assertFalse(pattern(false, false, "ab").test("xab"));
    assertFalse(pattern(false, false, "ab").test("ABC"));
    // An empty plain pattern accepts any text.
    assertTrue(pattern(false, false, "").test("anything"));
  }

  @Test
  void trailingSpaceAsksForTheWholeText() {
    assertTrue(pattern(false, false, "ab ").test("ab"));
    assertFalse(pattern(false, false, "ab ").test("abc"));
    // Even in plain mode "*" matches a run of characters, and the trailing space still asks for
    // the whole text.
    assertTrue(pattern(false, false, "a* ").test("abc"));
  }

  @Test
  void ignoreCaseFoldsPatternAndText() {
    assertTrue(pattern(false, true, "ab").test("ABC"));
    assertTrue(pattern(false, true, "AB").test("abc"));
    assertFalse(pattern(false, true, "ab").test("xab"));
  }

  @Test
  void wildcardModeMatchesTheWholeTextAsTyped() {
    assertTrue(pattern(true, false, "a*c").test("abc"));
    assertTrue(pattern(true, false, "a*c").test("ac"));
    assertFalse(pattern(true, false, "a*c").test("abcd"));
    assertTrue(pattern(true, false, "ab").test("ab"));
    assertFalse(pattern(true, false, "ab").test("abc"));
    // "?" needs exactly one character, and "." below stands only for itself.
    assertFalse(pattern(true, false, "a?c").test("ac"));
    assertFalse(pattern(true, false, "a.c").test("abc"));
    assertFalse(pattern(true, false, "A?C").test("abc"));
    assertTrue(pattern(true, true, "A?C").test("abc"));
  }

  @Test
  void prefixStarMatchesAnywhere() {
    // Here "bc" matches as a contiguous run anywhere, so "acbd", with b and c apart, fails.
    assertTrue(PrefixStarPatternFactory.INSTANCE.createPattern("bc").test("abcd"));
    assertFalse(PrefixStarPatternFactory.INSTANCE.createPattern("bc").test("acbd"));
  }
}
