/*
 * Holds a search term that also accepts near spellings, with a similarity percentage and an
 * exact-match prefix length as its own settings. It can be made from a SearchTerm, taking over
 * that term's text, offsets and boost. It reads its settings from the parameters "similarity" and
 * "similarity.prefix", the same names its printed form writes.
 */
package com.bradato.sdk.search.query.phrase;

import java.util.Objects;

/**
 * A term that also matches similar words: "FUZZY(text, similarity=80)". The similarity is a
 * percentage (50 by default); a prefix of the given length must match exactly.
 */
public class FuzzyTerm extends PhraseTerm {
  private static final long serialVersionUID = 1L;

  public static final int DEFAULT_SIMILARITY = 50;

  private String text;
  private int similarity = DEFAULT_SIMILARITY;
  private int prefixLength = 0;

  public FuzzyTerm() {
  }

  public FuzzyTerm(String text) {
    this.text = text;
  }

  public FuzzyTerm(String text, int similarity) {
    this.text = text;
    this.similarity = similarity;
  }

  /** A fuzzy form of the term, with its text, offsets and boost. */
  public FuzzyTerm(SearchTerm term) {
    this(term.getText());
    setStartOffset(term.getStartOffset());
    setEndOffset(term.getEndOffset());
    setBoost(term.getBoost());
  }

  public String getText() {
    return text;
  }

  public void setText(String value) {
    text = value;
  }

  public int getSimilarity() {
    return similarity;
  }

  public void setSimilarity(int value) {
    similarity = value;
  }

  public int getPrefixLength() {
    return prefixLength;
  }

  public void setPrefixLength(int value) {
    prefixLength = value;
  }

  @Override
  public void setParameter(String name, Object value) {
    // Names match in any case; the fallbacks passed to parseIntParameter, 50 and 0, are the values
    // the fields start with; any other name goes up to PhraseTerm, which handles the offsets.
    if ("similarity".equalsIgnoreCase(name)) {
      similarity = parseIntParameter(value, DEFAULT_SIMILARITY);
    } else if ("similarity.prefix".equalsIgnoreCase(name)) {
      prefixLength = parseIntParameter(value, 0);
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  public boolean equals(Object other) {
    if (!super.equals(other)) {
      return false;
    }
    FuzzyTerm o = (FuzzyTerm) other;
    return Objects.equals(text, o.text) && similarity == o.similarity && prefixLength == o.prefixLength;
  }

  @Override
  public int hashCode() {
    return (super.hashCode() * 31 + Objects.hashCode(text)) * 31 + similarity;
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    buffer.append("FUZZY(");
    appendText(buffer, text != null ? text : "");
    // Settings at their defaults are left out. For example, similarity 80 with prefix 2 prints
    // FUZZY(word, similarity=80, similarity.prefix=2), while the defaults print just FUZZY(word).
    if (similarity != DEFAULT_SIMILARITY) {
      buffer.append(", similarity=").append(similarity);
    }
    if (prefixLength != 0) {
      buffer.append(", similarity.prefix=").append(prefixLength);
    }
    // True because the text always comes before any further parameters.
    appendTermParameters(buffer, compact, true);
    buffer.append(')');
  }
}
