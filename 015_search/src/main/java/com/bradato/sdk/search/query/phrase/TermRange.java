/*
 * Stores both range bounds as strings, converting each given value through toTerm. A Date becomes
 * its formatted text, null or "*" becomes an open bound, and anything else becomes its toString.
 * Each bound has an inclusive flag, set by the constructors, the setters or the "lower" and
 * "upper" parameters, and printed only when exclusive. The printed form always writes both bounds,
 * with "*" for an open one, followed by the exclusive flags and the term parameters.
 */
package com.bradato.sdk.search.query.phrase;

import com.bradato.util.BradatoDateFormat;

import java.util.Date;
import java.util.Objects;

/**
 * The terms between a lower and an upper bound: "RANGE(lower, upper)", each bound inclusive
 * unless "lower=exclusive" or "upper=exclusive" says otherwise. An open bound is null, written
 * "*". Bounds are kept as terms, so a date becomes its text; bounds of two different kinds, other
 * than text, are refused.
 */
public class TermRange extends PhraseTerm {
  private static final long serialVersionUID = 1L;

  /**
   * The text of an open bound, both when it is read from a value and when it is printed.
   */
  private static final String OPEN = "*";

  private String lowerTerm;
  private String upperTerm;
  private boolean includeLower = true;
  private boolean includeUpper = true;

  public TermRange() {
  }

  public TermRange(Object lowerTerm, Object upperTerm) {
    this(lowerTerm, upperTerm, true, true);
  }

  /**
   * @throws IllegalArgumentException if the bounds are of two different kinds, other than text
   */
  public TermRange(Object lowerTerm, Object upperTerm, boolean includeLower, boolean includeUpper) {
    // The bounds are refused only when both are present, neither is a String, they are not both
    // Numbers and their classes differ. For example, an Integer with a Long passes, but a Date
    // with an Integer throws.
    if (lowerTerm != null && upperTerm != null && !(lowerTerm instanceof String) && !(upperTerm instanceof String)
        && !(lowerTerm instanceof Number && upperTerm instanceof Number) && lowerTerm.getClass() != upperTerm.getClass()) {
      throw new IllegalArgumentException(String.format("Range bounds of different types: %s and %s",
          lowerTerm.getClass().getSimpleName(), upperTerm.getClass().getSimpleName()));
    }
    this.lowerTerm = toTerm(lowerTerm);
    this.upperTerm = toTerm(upperTerm);
    this.includeLower = includeLower;
    this.includeUpper = includeUpper;
  }

  /** The terms above the value. */
  public static TermRange greaterThan(Object value) {
    // Both flags are false, so the given bound is exclusive: greaterThan(5) prints RANGE(5, *,
    // lower=exclusive, upper=exclusive).
    return new TermRange(value, null, false, false);
  }

  /** The terms below the value. */
  public static TermRange lessThan(Object value) {
    return new TermRange(null, value, false, false);
  }

  private static String toTerm(Object value) {
    if (value instanceof Date) {
      return BradatoDateFormat.formatMillisecondsOptional((Date) value);
    }
    // A "*" value is read as open, so a bound given "*" prints the same as one given null.
    return value == null || OPEN.equals(value) ? null : value.toString();
  }

  public String getLowerTerm() {
    return lowerTerm;
  }

  public void setLowerTerm(Object value) {
    lowerTerm = toTerm(value);
  }

  public String getUpperTerm() {
    return upperTerm;
  }

  public void setUpperTerm(Object value) {
    upperTerm = toTerm(value);
  }

  public boolean isIncludeLower() {
    return includeLower;
  }

  public void setIncludeLower(boolean value) {
    includeLower = value;
  }

  public boolean isIncludeUpper() {
    return includeUpper;
  }

  public void setIncludeUpper(boolean value) {
    includeUpper = value;
  }

  @Override
  public void setParameter(String name, Object value) {
    if ("lower".equalsIgnoreCase(name)) {
      includeLower = isInclusive(name, value);
    } else if ("upper".equalsIgnoreCase(name)) {
      includeUpper = isInclusive(name, value);
    } else {
      super.setParameter(name, value);
    }
  }

  private static boolean isInclusive(String name, Object value) {
    // Only the words inclusive and exclusive, in any case, are accepted; anything else throws with
    // the parameter name in the message.
    if ("inclusive".equalsIgnoreCase(value.toString())) {
      return true;
    } else if ("exclusive".equalsIgnoreCase(value.toString())) {
      return false;
    }
    throw new IllegalArgumentException(String.format("One of 'inclusive, exclusive' required for %s, was %s", name, value));
  }

  @Override
  public boolean equals(Object other) {
    if (!super.equals(other)) {
      return false;
    }
    TermRange o = (TermRange) other;
    return Objects.equals(lowerTerm, o.lowerTerm) && Objects.equals(upperTerm, o.upperTerm)
        && includeLower == o.includeLower && includeUpper == o.includeUpper;
  }

  @Override
  public int hashCode() {
    // The inclusive flags are left out of the hash but compared by equals.
    return (super.hashCode() * 31 + Objects.hashCode(lowerTerm)) * 31 + Objects.hashCode(upperTerm);
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    buffer.append("RANGE(");
    appendBound(buffer, lowerTerm);
    buffer.append(", ");
    appendBound(buffer, upperTerm);
    // Inclusive is the default, so only exclusive bounds are written, in the form setParameter
    // reads back.
    if (!includeLower) {
      buffer.append(", lower=exclusive");
    }
    if (!includeUpper) {
      buffer.append(", upper=exclusive");
    }
    // True because both bounds are always written first.
    appendTermParameters(buffer, compact, true);
    buffer.append(')');
  }

  /**
   * A bound with spaces or symbols is quoted, for example "a b", while digits or a plain word stay
   * bare.
   */
  private static void appendBound(StringBuilder buffer, String term) {
    if (term == null) {
      buffer.append(OPEN);
    } else {
      appendText(buffer, term);
    }
  }
}
