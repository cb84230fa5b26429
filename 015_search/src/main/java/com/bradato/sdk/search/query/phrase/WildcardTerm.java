package com.bradato.sdk.search.query.phrase;

import java.util.Objects;

/**
 * A term matched by a pattern where '*' stands for any text and '?' for one character:
 * "WILDCARD(pattern)". A pattern of only '*' matches everything and prints as "MATCHALL()".
 */
public class WildcardTerm extends PhraseTerm {
  private static final long serialVersionUID = 1L;

  private String pattern;

  public WildcardTerm() {
  }

  public WildcardTerm(String pattern) {
    this.pattern = pattern;
  }

  /** A term that matches every value. */
  public static WildcardTerm matchAll() {
    return new WildcardTerm("*");
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String value) {
    pattern = value;
  }

  @Override
  public boolean isMatchAll() {
    // Any run of one or more '*' matches everything, so "**" acts like "*".
    return pattern != null && pattern.matches("\\*+");
  }

  @Override
  public boolean equals(Object other) {
    if (!super.equals(other)) {
      return false;
    }
    WildcardTerm o = (WildcardTerm) other;
    // All match-all patterns equal one another, and hashCode gives them all 1, so equal terms hash
    // equal.
    return isMatchAll() ? o.isMatchAll() : Objects.equals(pattern, o.pattern);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + (isMatchAll() ? 1 : Objects.hashCode(pattern));
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    if (isMatchAll()) {
      buffer.append("MATCHALL(");
      // MATCHALL has no text, so the first parameter comes without ", ", as in
      // "MATCHALL(startOffset=0, endOffset=1)".
      appendTermParameters(buffer, compact, false);
    } else {
      buffer.append("WILDCARD(");
      appendText(buffer, pattern != null ? pattern : "");
      appendTermParameters(buffer, compact, true);
    }
    buffer.append(')');
  }
}
