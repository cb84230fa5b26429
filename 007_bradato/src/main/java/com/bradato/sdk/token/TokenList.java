package com.bradato.sdk.token;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.NoSuchElementException;

/**
 * A list of tokens, each with its position increment: the number of positions from the previous
 * token's. An increment of 0 puts a token in the same position as the one before it (such as a
 * lemma beside its word), and one above 1 leaves a gap. Scope tokens mark where a named scope
 * (a sentence, a paragraph) starts and ends.
 * <p>
 * The text form, read back by {@link #valueOf(String)}, writes each position in brackets, with its
 * increment before it when that is not 1: 5:['hello'] ['world', 'worlds'@8].
 */
public class TokenList implements TokenSink, Iterable<Token>, Externalizable, Cloneable {
  private static final long serialVersionUID = 1L;

  /** Marks the current externalized form; the first form starts with the token count instead. */
  private static final int VERSION_1 = -1;

  /**
   * Flag bits of the byte before each token in the current externalized form.
   */
  private static final int HAS_OFFSETS = 1;
  /**
   * When a flag is clear, its field is not written and is read back as zero.
   */
  private static final int HAS_ANNOTATIONS = 2;

  /**
   * A link of the list.
   */
  static final class Element {
    Token value;
    Element next;
    Element previous;
    int increment;

    Element(Token value, int increment) {
      this.value = value;
      this.increment = increment;
    }

    /**
     * @return the next element when it is in the same position (its increment is 0), otherwise null
     */
    Element nextInPosition() {
      // Used when removing a token so that a shared position keeps its increment.
      return next != null && next.increment == 0 ? next : null;
    }
  }

  private transient Element first = null;
  private transient Element last = null;
  private transient int size = 0;

  /**
   * Externalizable needs a public no-argument constructor to rebuild a list before calling
   * readExternal.
   */
  public TokenList() {
  }

  /**
   * Creates a list of the texts, one token a position.
   */
  public TokenList(String[] texts) {
    for (String text : texts) {
      add(text);
    }
  }

  public int size() {
    return size;
  }

  /**
   * @throws NoSuchElementException if the list is empty
   */
  public Token getFirst() {
    if (first == null) {
      throw new NoSuchElementException();
    }
    return first.value;
  }

  /**
   * Adds a token in a new position.
   * @throws IllegalArgumentException if the token is null
   */
  public void add(Token token) {
    add(token, 1);
  }

  /**
   * @throws IllegalArgumentException if the token is null
   */
  @Override
  public void add(Token token, int increment) {
    add(token, last, null, increment);
  }

  public void add(String text) {
    add(new Token(text), 1);
  }

  public void add(String text, int increment) {
    add(new Token(text), increment);
  }

  /**
   * Adds copies of the other list's tokens, with their increments; a list may add itself.
   */
  public void add(TokenList other) {
    Element e = other.first;
    // Counts by the other list's size rather than walking to null. When a list adds itself, the
    // walk then stops after the original tokens instead of running over the copies it appends.
    for (int n = other.size; n > 0; n--, e = e.next) {
      // Tokens are cloned so the two lists never share a mutable token.
      add(e.value.clone(), e.increment);
    }
  }

  /** As {@link #add(String)}, returning this list. */
  public TokenList append(String text) {
    add(text);
    return this;
  }

  /** As {@link #add(String, int)}, returning this list. */
  public TokenList append(String text, int increment) {
    add(text, increment);
    return this;
  }

  /**
   * Links a new element between two neighbours.
   * @throws IllegalArgumentException if the token is null
   */
  Element add(Token token, Element previous, Element next, int increment) {
    if (token == null) {
      throw new IllegalArgumentException("Null token");
    }
    Element e = new Element(token, increment);
    e.previous = previous;
    e.next = next;
    if (previous == null) {
      first = e;
    } else {
      previous.next = e;
    }
    if (next == null) {
      last = e;
    } else {
      next.previous = e;
    }
    size++;
    return e;
  }

  /**
   * Unlinks an element.
   * @return the element before it
   */
  Element remove(Element e) {
    Element previous = e.previous;
    if (previous == null) {
      first = e.next;
    } else {
      previous.next = e.next;
    }
    if (e.next == null) {
      last = previous;
    } else {
      e.next.previous = previous;
    }
    e.next = e.previous = null;
    size--;
    return previous;
  }

  /**
   * Removes every token with the annotation. A removed token's increment passes to the next token
   * of its position, so the positions keep their places.
   */
  public void remove(TokenAnnotation annotation) {
    Element e = first;
    while (e != null) {
      // Saved first because remove clears e.next.
      Element next = e.next;
      if (e.value.containsAnnotation(annotation)) {
        // Only a token that opens a position (increment not 0) and shares it hands its increment
        // on. For [a(1)] [b(2), b2(0)], removing b gives b2 increment 2. A token alone in its
        // position takes its increment with it, so the tokens after it move back.
        if (e.increment != 0 && e.nextInPosition() != null) {
          next.increment = e.increment;
        }
        remove(e);
      }
      e = next;
    }
  }

  /** Adds a token that starts the named scope, in a new position. */
  public void startScope(String name) {
    add(scopeToken(name, TokenAnnotation.SCOPE_START));
  }

  /** Adds a token that ends the named scope, in a new position. */
  public void endScope(String name) {
    add(scopeToken(name, TokenAnnotation.SCOPE_END));
  }

  private static Token scopeToken(String name, TokenAnnotation annotation) {
    Token token = new Token(name);
    token.setAnnotation(annotation);
    // Scope tokens are also marked TOKENIZED.
    token.setAnnotation(TokenAnnotation.TOKENIZED);
    return token;
  }

  /**
   * @return the least start offset of the tokens that have offsets, or -1 when none has
   */
  public int getStartOffset() {
    int offset = -1;
    for (Element e = first; e != null; e = e.next) {
      // -1 means no offset found yet. Tokens at 0~0 are skipped as having no offsets.
      if (e.value.hasOffsets() && (offset == -1 || e.value.getStartOffset() < offset)) {
        offset = e.value.getStartOffset();
      }
    }
    return offset;
  }

  /**
   * @return the greatest end offset of the tokens that have offsets, or -1 when none has
   */
  public int getEndOffset() {
    int offset = -1;
    for (Element e = first; e != null; e = e.next) {
      // Starting at -1 lets the first end offset of 0 or more win.
      if (e.value.hasOffsets() && e.value.getEndOffset() > offset) {
        offset = e.value.getEndOffset();
      }
    }
    return offset;
  }

  /**
   * @return the positions of the list; scope tokens are left out
   */
  public PositionIterator positions() {
    return new PositionIterator(this);
  }

  Element first() {
    return first;
  }

  Element last() {
    return last;
  }

  @Override
  public TokenIterator iterator() {
    return new TokenIterator(this);
  }

  /** As {@link #iterator()}. */
  public TokenIterator listIterator() {
    return iterator();
  }

  /**
   * Joins the text of the first token of each position.
   * @param tokens the tokens.
   * @param separator put between two texts.
   * @return the joined text.
   */
  public static String join(TokenList tokens, char separator) {
    StringBuilder buffer = new StringBuilder();
    // positions() leaves scope tokens out, and an empty list joins to "".
    for (Position position : tokens.positions()) {
      if (buffer.length() > 0) {
        buffer.append(separator);
      }
      buffer.append(position.get().getText());
    }
    return buffer.toString();
  }

  /**
   * @return the text form, tokens in single quotes
   */
  @Override
  public String toString() {
    return TokenListFormat.SINGLE_QUOTED.serialize(this);
  }

  /**
   * @return the text form with the tokens in double quotes
   */
  public String toQuotedString() {
    return TokenListFormat.DOUBLE_QUOTED.serialize(this);
  }

  /**
   * Reads the text form. Tokens may be in single or double quotes, or bare, and their text may
   * hold the escapes \\, \', \", \n, \t, \r, \xHH and \\uHHHH.
   * @throws IllegalArgumentException if the text is not a token list
   */
  public static TokenList valueOf(String text) {
    return TokenListFormat.SINGLE_QUOTED.deserialize(text);
  }

  /**
   * @return a list of copies of the tokens
   */
  @Override
  public TokenList clone() {
    TokenList clone;
    try {
      clone = (TokenList) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
    // super.clone copied the references to this list's elements. They are reset so that add builds
    // a separate chain instead of linking onto this one.
    clone.first = clone.last = null;
    clone.size = 0;
    clone.add(this);
    return clone;
  }

  /**
   * Lists are equal when their tokens have the same texts, increments, annotations and offsets.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof TokenList) || ((TokenList) other).size != size) {
      return false;
    }
    // The sizes are equal, so b is never null while a is not.
    for (Element a = first, b = ((TokenList) other).first; a != null; a = a.next, b = b.next) {
      Token x = a.value, y = b.value;
      // Token.equals compares text only, so annotations and offsets are compared here. hashCode
      // leaves them out, which still keeps equal lists hashing alike.
      if (a.increment != b.increment || !x.equals(y) || x.annotations != y.annotations
          || x.getStartOffset() != y.getStartOffset() || x.getEndOffset() != y.getEndOffset()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    int hash = 1;
    for (Element e = first; e != null; e = e.next) {
      hash = 31 * (31 * hash + e.value.hashCode()) + e.increment;
    }
    return hash;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // A leading -1 tells readExternal this is the current form. The first form starts with the
    // count, which is never negative.
    out.writeInt(VERSION_1);
    out.writeInt(size);
    for (Element e = first; e != null; e = e.next) {
      Token token = e.value;
      // Offsets and annotations are written only when present, as the flag byte says.
      out.writeByte((token.hasOffsets() ? HAS_OFFSETS : 0) | (token.annotations != 0L ? HAS_ANNOTATIONS : 0));
      out.writeInt(e.increment);
      if (token.hasOffsets()) {
        out.writeInt(token.getStartOffset());
        out.writeInt(token.getEndOffset());
      }
      if (token.annotations != 0L) {
        out.writeLong(token.annotations);
      }
      writeText(out, token);
    }
  }

  /**
   * Writes the list in the first externalized form, which {@link #readExternal(DataInput)} still
   * reads: the token count, then each token's increment, offsets, annotations and text.
   */
  public void writeExternalV0(DataOutput out) throws IOException {
    out.writeInt(size);
    for (Element e = first; e != null; e = e.next) {
      out.writeInt(e.increment);
      out.writeInt(e.value.getStartOffset());
      out.writeInt(e.value.getEndOffset());
      out.writeLong(e.value.annotations);
      writeText(out, e.value);
    }
  }

  private static void writeText(DataOutput out, Token token) throws IOException {
    out.writeInt(token.length());
    // writeChars writes each UTF-16 char as 2 bytes, so "hello" takes 4 bytes of length plus 10
    // bytes of text.
    out.writeChars(token.getText());
  }

  private static Token readToken(DataInput in) throws IOException {
    char[] text = new char[in.readInt()];
    for (int i = 0; i < text.length; i++) {
      text[i] = in.readChar();
    }
    return new Token(text);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException {
    readExternal((DataInput) in);
  }

  /**
   * Reads the tokens of either externalized form and adds them to this list.
   */
  public void readExternal(DataInput in) throws IOException {
    int count = in.readInt();
    // Any first int other than -1 is taken as the token count of the first form.
    boolean v0 = count != VERSION_1;
    if (!v0) {
      count = in.readInt();
    }
    for (int i = 0; i < count; i++) {
      // The first form always holds offsets and annotations, so both flags are assumed.
      int flags = v0 ? HAS_OFFSETS | HAS_ANNOTATIONS : in.readByte();
      int increment = in.readInt();
      int start = 0, end = 0;
      long annotations = 0L;
      if ((flags & HAS_OFFSETS) != 0) {
        start = in.readInt();
        end = in.readInt();
      }
      if ((flags & HAS_ANNOTATIONS) != 0) {
        annotations = in.readLong();
      }
      Token token = readToken(in);
      token.setStartOffset(start);
      token.setEndOffset(end);
      token.annotations = annotations;
      // Tokens are appended after any the list already holds.
      add(token, increment);
    }
  }
}
