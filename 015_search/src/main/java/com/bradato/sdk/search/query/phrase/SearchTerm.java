package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.util.BradatoDateFormat;

import java.util.Date;
import java.util.Objects;

/**
 * A word to search for. It prints as the bare word, or as "TERM(word, ANNOTATION, ...,
 * parameters)" when it has token annotations or parameters.
 */
public class SearchTerm extends PhraseTerm {
  private static final long serialVersionUID = 1L;

  private String text;
  /** The token annotations, each at the bit of its index. */
  private long annotations;

  public SearchTerm() {
  }

  public SearchTerm(String text) {
    this.text = text;
  }

  public SearchTerm(String text, TokenAnnotation... annotations) {
    this.text = text;
    for (TokenAnnotation annotation : annotations) {
      setAnnotation(annotation);
    }
  }

  public SearchTerm(String text, int startOffset, int endOffset) {
    this.text = text;
    setStartOffset(startOffset);
    setEndOffset(endOffset);
  }

  /** A term for a value: a date as its text, anything else as its string. */
  public static SearchTerm valueOf(Object value) {
    // A SearchTerm comes back as itself, not a copy, so the caller shares it.
    if (value instanceof SearchTerm) {
      return (SearchTerm) value;
    } else if (value instanceof Date) {
      // The date is in UTC, with milliseconds only when they are not zero, the same form TermRange
      // gives a date bound.
      return new SearchTerm(BradatoDateFormat.formatMillisecondsOptional((Date) value));
    }
    // A null value gives a term with null text, which prints as empty text.
    return new SearchTerm(value != null ? value.toString() : null);
  }

  public String getText() {
    return text;
  }

  public void setText(String value) {
    text = value;
  }

  /** The annotations as a bit set, as a token keeps them. */
  public long getAnnotations() {
    return annotations;
  }

  public void setAnnotations(long value) {
    annotations = value;
  }

  public void setAnnotation(TokenAnnotation annotation) {
    annotations |= 1L << annotation.index();
  }

  public boolean containsAnnotation(TokenAnnotation annotation) {
    return (annotations & 1L << annotation.index()) != 0;
  }

  @Override
  public boolean containsParameters(boolean compact) {
    // Annotations force the TERM(...) form even in the compact text.
    return super.containsParameters(compact) || annotations != 0;
  }

  @Override
  public SearchTerm clone() {
    return (SearchTerm) super.clone();
  }

  @Override
  public boolean equals(Object other) {
    if (!super.equals(other)) {
      return false;
    }
    SearchTerm o = (SearchTerm) other;
    // Annotations are compared but not hashed. This stays consistent, because equal terms have
    // equal text.
    return Objects.equals(text, o.text) && annotations == o.annotations;
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Objects.hashCode(text);
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    String word = text != null ? text : "";
    if (!containsParameters(compact)) {
      appendText(buffer, word);
    } else {
      buffer.append("TERM(");
      appendText(buffer, word);
      // Annotations print in their declaration order, not the order they were set, so equal terms
      // print the same.
      for (TokenAnnotation annotation : TokenAnnotation.values()) {
        if (containsAnnotation(annotation)) {
          buffer.append(", ").append(annotation.name());
        }
      }
      appendTermParameters(buffer, compact, true);
      buffer.append(')');
    }
  }
}
