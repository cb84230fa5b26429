/*
 * Wraps one phrase with a position rule and defaults to EQUALS when made empty. Offsets,
 * rewriting, cloning and printed text all pass through to the wrapped phrase. A filter without a
 * phrase therefore has offsets of -1 and prints as just its mode and parameters. Rewriting first
 * offers the filter itself to the handler, and only descends into the phrase when the handler
 * keeps the filter unchanged.
 */
package com.bradato.sdk.search.query.phrase;

import java.util.Objects;

/**
 * A phrase that must occur at a place in its field: "STARTSWITH(phrase)", "ENDSWITH(phrase)",
 * "EQUALS(phrase)" (the whole field) or "COMPLETENESS(phrase)" (scored by how much of the field it
 * covers).
 */
public class AnchorFilter extends Phrase {
  private static final long serialVersionUID = 1L;

  public enum AnchorMode {
    STARTSWITH, ENDSWITH, EQUALS, COMPLETENESS
  }

  private AnchorMode mode = AnchorMode.EQUALS;
  private Phrase phrase;

  public AnchorFilter() {
  }

  public AnchorFilter(AnchorMode mode, Phrase phrase) {
    this.mode = mode;
    this.phrase = phrase;
  }

  public static AnchorFilter startswith(Phrase phrase) {
    return new AnchorFilter(AnchorMode.STARTSWITH, phrase);
  }

  public static AnchorFilter endswith(Phrase phrase) {
    return new AnchorFilter(AnchorMode.ENDSWITH, phrase);
  }

  public static AnchorFilter equals(Phrase phrase) {
    return new AnchorFilter(AnchorMode.EQUALS, phrase);
  }

  public AnchorMode getMode() {
    return mode;
  }

  public void setMode(AnchorMode value) {
    mode = value;
  }

  public Phrase getPhrase() {
    return phrase;
  }

  public void setPhrase(Phrase value) {
    phrase = value;
  }

  @Override
  public int getStartOffset() {
    // -1 marks an unknown offset, the same value a term holds before its offsets are set.
    return phrase != null ? phrase.getStartOffset() : -1;
  }

  @Override
  public int getEndOffset() {
    return phrase != null ? phrase.getEndOffset() : -1;
  }

  @Override
  public Phrase rewrite(PhraseHandler handler) {
    // The handler sees the filter before its phrase; if it returns anything other than this same
    // object, that result is used as is and the phrase below is never visited.
    Phrase result = handler.handlePhrase(this);
    if (result == this) {
      result = rewriteChildren(p -> p.rewrite(handler));
    }
    return result;
  }

  /** A dropped phrase drops this filter. */
  @Override
  public Phrase rewriteChildren(PhraseHandler handler) {
    phrase = phrase != null ? handler.handlePhrase(phrase) : null;
    return phrase != null ? this : null;
  }

  @Override
  public AnchorFilter clone() {
    AnchorFilter clone = (AnchorFilter) super.clone();
    // The clone gets a clone of the phrase rather than the same object, so rewriting the clone's
    // phrase leaves this filter's phrase in place.
    clone.phrase = phrase != null ? phrase.clone() : null;
    return clone;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof AnchorFilter) || !super.equals(other)) {
      return false;
    }
    AnchorFilter o = (AnchorFilter) other;
    return mode == o.mode && Objects.equals(phrase, o.phrase);
  }

  @Override
  public int hashCode() {
    return (super.hashCode() * 31 + Objects.hashCode(mode)) * 31 + Objects.hashCode(phrase);
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    buffer.append(mode).append('(');
    if (phrase != null) {
      phrase.toString(buffer, compact);
    }
    // The flag tells whether a phrase was written inside the parentheses, so parameters after it
    // need a separator.
    appendParameters(buffer, compact, phrase != null);
    buffer.append(')');
  }
}
