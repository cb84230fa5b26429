package com.bradato.sdk.search.query.phrase;

import com.bradato.util.ModelStringUtils;

/**
 * A phrase that is one term of the query text, such as a word, a pattern or a range, with the
 * offsets of its text in the query (-1 when not known). The offsets are written as the
 * parameters "startOffset" and "endOffset", except in the compact text.
 */
public abstract class PhraseTerm extends Phrase {
  private static final long serialVersionUID = 1L;

  private int startOffset = -1;
  private int endOffset = -1;

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  public void setStartOffset(int value) {
    startOffset = value;
  }

  @Override
  public int getEndOffset() {
    return endOffset;
  }

  public void setEndOffset(int value) {
    endOffset = value;
  }

  @Override
  public void setParameter(String name, Object value) {
    // Offset names match in any case. They are stored in fields, not handed to the superclass, so
    // they stay out of the general parameters and out of equality.
    if ("startOffset".equalsIgnoreCase(name)) {
      startOffset = parseIntParameter(value, -1);
    } else if ("endOffset".equalsIgnoreCase(name)) {
      endOffset = parseIntParameter(value, -1);
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  public boolean containsParameters(boolean compact) {
    // Offsets count only in the full text. A word with offsets prints as TERM(...) there and as
    // the bare word when compact.
    return super.containsParameters(compact) || !compact && (startOffset != -1 || endOffset != -1);
  }

  /** A term has no phrases below it. */
  @Override
  public Phrase rewriteChildren(PhraseHandler handler) {
    return this;
  }

  /**
   * Appends the offsets, unless compact, and the other parameters, each after ", " when
   * something comes before it.
   */
  protected void appendTermParameters(StringBuilder buffer, boolean compact, boolean append) {
    // Each part sets append, so "REGEX(a" becomes "REGEX(a, startOffset=3, endOffset=4".
    if (!compact && startOffset != -1) {
      buffer.append(append ? ", " : "").append("startOffset=").append(startOffset);
      append = true;
    }
    if (!compact && endOffset != -1) {
      buffer.append(append ? ", " : "").append("endOffset=").append(endOffset);
      append = true;
    }
    appendParameters(buffer, compact, append);
  }

  /**
   * Appends a term's text so that it reads back as the same text: bare when it is a plain word or
   * a run of digits (read back as an integer token's text), else quoted.
   */
  protected static void appendText(StringBuilder buffer, String text) {
    // It is bare when it starts with a letter or '_' and then has letters, digits, '_', '.' or
    // '-', or when it is only ASCII digits. So "x-1.2" and "42" stay bare, while "3.5" and "-5"
    // are quoted.
    if (text.matches("[\\p{L}_][\\p{L}\\p{N}_.\\-]*|[0-9]+")) {
      buffer.append(text);
    } else {
      ModelStringUtils.quote(buffer, text);
    }
  }

  /** Offsets say where the text was, not what it means, so equality leaves them out. */
  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass() && super.equals(other);
  }

  @Override
  public int hashCode() {
    // The class name keeps terms of different kinds with the same parameters apart in hashing, as
    // equals does by class.
    return super.hashCode() * 31 + getClass().getName().hashCode();
  }
}
