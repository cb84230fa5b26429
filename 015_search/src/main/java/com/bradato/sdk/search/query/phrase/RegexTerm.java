/*
 * Holds a term that carries a regular expression pattern; it is compared and hashed by that
 * pattern and printed with the pattern either bare or quoted by appendText.
 */
package com.bradato.sdk.search.query.phrase;

import java.util.Objects;

/**
 * A term matched by a regular expression: "REGEX(pattern)".
 */
public class RegexTerm extends PhraseTerm {
  private static final long serialVersionUID = 1L;

  private String pattern;

  public RegexTerm() {
  }

  public RegexTerm(String pattern) {
    this.pattern = pattern;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String value) {
    pattern = value;
  }

  @Override
  public boolean equals(Object other) {
    // The cast is only reached after PhraseTerm's equals has matched the exact class.
    return super.equals(other) && Objects.equals(pattern, ((RegexTerm) other).pattern);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Objects.hashCode(pattern);
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    buffer.append("REGEX(");
    // A null pattern prints as empty text.
    appendText(buffer, pattern != null ? pattern : "");
    appendTermParameters(buffer, compact, true);
    buffer.append(')');
  }
}
