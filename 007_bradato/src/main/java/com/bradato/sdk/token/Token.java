package com.bradato.sdk.token;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.util.ModelStringUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A token of text: its characters, its start and end offsets in the source text and a set of
 * {@link TokenAnnotation}s. A token equals any character sequence with the same characters.
 * Offsets of 0 and 0 mean the token has none.
 */
public class Token implements CharSequence, Comparable<Token>, Cloneable, Serializable {
  private static final long serialVersionUID = 1L;

  private String text;
  private int startOffset = 0;
  private int endOffset = 0;
  /**
   * Bit set of annotations, bit i for the annotation whose index() is i. It is package-private so
   * TokenList and TokenListFormat can read and write it directly.
   */
  long annotations = 0L;

  public Token(CharSequence text) {
    this.text = text.toString();
  }

  public Token(char[] text) {
    this.text = new String(text);
  }

  public String getText() {
    return text;
  }

  public void setValue(CharSequence value) {
    this.text = value.toString();
  }

  /**
   * @param end the index after the last character, not a length
   */
  public void setValue(CharSequence value, int start, int end) {
    this.text = value.subSequence(start, end).toString();
  }

  public void setValue(char[] value) {
    this.text = new String(value);
  }

  /**
   * @param end the index after the last character, not a length
   */
  public void setValue(char[] value, int start, int end) {
    // The length is end - start. For example, start 2 and end 5 copy 3 characters.
    this.text = new String(value, start, end - start);
  }

  @Override
  public int length() {
    return text.length();
  }

  @Override
  public char charAt(int index) {
    return text.charAt(index);
  }

  /**
   * @return a token of the characters from start up to end, without annotations or offsets
   */
  @Override
  public Token subSequence(int start, int end) {
    return new Token(text.substring(start, end));
  }

  public int indexOf(char c) {
    return text.indexOf(c);
  }

  public boolean contains(char c) {
    return text.indexOf(c) >= 0;
  }

  public boolean containsWhitespace() {
    for (int i = 0; i < text.length(); i++) {
      if (Character.isWhitespace(text.charAt(i))) {
        return true;
      }
    }
    return false;
  }

  /** Changes this token's text to upper case. */
  public void toUpperCase() {
    text = text.toUpperCase(Locale.ROOT);
  }

  /** Changes this token's text to lower case. */
  public void toLowerCase() {
    text = text.toLowerCase(Locale.ROOT);
  }

  @Override
  public int compareTo(Token other) {
    // Orders by text alone. Tokens that differ only in annotations or offsets compare as 0, which
    // agrees with equals.
    return text.compareTo(other.text);
  }

  public int compareToIgnoreCase(Token other) {
    return text.compareToIgnoreCase(other.text);
  }

  public int getStartOffset() {
    return startOffset;
  }

  public void setStartOffset(int startOffset) {
    this.startOffset = startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public void setEndOffset(int endOffset) {
    this.endOffset = endOffset;
  }

  boolean hasOffsets() {
    // A token really at offsets 0~0 counts as having none, so the text form and the externalized
    // form leave its offsets out.
    return startOffset != 0 || endOffset != 0;
  }

  /**
   * @return the annotations as a bit set, each at the bit of its {@link TokenAnnotation#index()}
   */
  public long getAnnotations() {
    return annotations;
  }

  public void setAnnotation(TokenAnnotation annotation) {
    // The mask is 1L << index. For example, LEMMA sets bit 3, which is 0x8.
    annotations |= annotation.mask();
  }

  public void unsetAnnotation(TokenAnnotation annotation) {
    annotations &= ~annotation.mask();
  }

  public boolean containsAnnotation(TokenAnnotation annotation) {
    return (annotations & annotation.mask()) != 0L;
  }

  public boolean isScopeStart() {
    return containsAnnotation(TokenAnnotation.SCOPE_START);
  }

  public boolean isScopeEnd() {
    return containsAnnotation(TokenAnnotation.SCOPE_END);
  }

  public boolean isScopeToken() {
    return isScopeStart() || isScopeEnd();
  }

  /**
   * @return true when the token is text of the source, not a form made from it (such as a lemma)
   * or a marker (such as a scope start)
   */
  public boolean isSurfaceForm() {
    for (TokenAnnotation annotation : TokenAnnotation.values()) {
      if (!annotation.isSurface() && containsAnnotation(annotation)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Writes the token in the text form of a {@link TokenList}: the quoted text, then '@' and the
   * annotations in hexadecimal, then '#' and the offsets as start~end, as in 'hello'@4001#5~25.
   * @param buffer the buffer.
   */
  public void writeTo(StringBuilder buffer) {
    TokenListFormat.writeToken(buffer, this, '\'');
  }

  /**
   * Writes the token as a term of the query language: the bare or quoted term, or
   * TERM(term, ANNOTATION, ...) when it has annotations.
   * @param buffer the buffer.
   */
  public void toQueryString(StringBuilder buffer) {
    // With no annotations the term is written bare, without the TERM( ) wrapper.
    if (annotations == 0L) {
      ModelStringUtils.quoteQueryTerm(buffer, text);
      return;
    }
    buffer.append("TERM(");
    ModelStringUtils.quoteQueryTerm(buffer, text);
    // Names are written in declaration order, as in TERM(word, TOKENIZED, NOUN).
    for (TokenAnnotation annotation : TokenAnnotation.values()) {
      if (containsAnnotation(annotation)) {
        buffer.append(", ").append(annotation.name());
      }
    }
    buffer.append(')');
  }

  /**
   * @param offsetBase added to the token's offsets
   * @return a search term of the token's text, annotations and offsets
   */
  public Phrase toPhrase(int offsetBase) {
    SearchTerm term = new SearchTerm(text);
    term.setAnnotations(annotations);
    // The base is added to both offsets, even when the token has none. Base 100 turns 5~25 into
    // 105~125, and 0~0 into 100~100.
    term.setStartOffset(offsetBase + startOffset);
    term.setEndOffset(offsetBase + endOffset);
    return term;
  }

  @Override
  public Token clone() {
    try {
      // The shallow copy is independent of the original: the text is an immutable String and the
      // other fields are primitives.
      return (Token) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * @return true for any character sequence with the same characters
   */
  @Override
  public boolean equals(Object other) {
    // Annotations and offsets are ignored. String.equals checks for a String, so it returns false
    // for a token even when a token equals that String.
    return other instanceof CharSequence && text.contentEquals((CharSequence) other);
  }

  @Override
  public int hashCode() {
    // Uses the String hash of the text, so a token hashes like an equal String.
    return text.hashCode();
  }

  @Override
  public String toString() {
    return text;
  }
}
