package com.bradato.sdk.token;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.util.TokenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Represents a logical token position.
 * All changes occur directly on the managed token list.
 */
public final class Position implements Cloneable {
  private static final Token[] EMPTY_TOKEN_ARRAY = new Token[0];

  /**
   * head and tail bound this position's elements inside the shared TokenList. A null head marks an
   * empty, invalid position.
   */
  protected TokenList tokens = null;
  protected TokenList.Element head = null;
  protected TokenList.Element tail = null;

  /**
   * Constructs a new position instance.
   */
  public Position() {
    tokens = null;
    head = null;
    tail = null;
  }

  /**
   * Constructs a new position instance.
   * @param tokens the tokens contained within the entire conext.
   */
  Position(TokenList tokens) {
    // head and tail stay null, so the position is invalid until seek assigns elements.
    this.tokens = tokens;
  }

  private void checkValid() {
    if (head == null || tail == null) {
      throw new IllegalStateException();
    }
  }

  /**
   * Returns the total number of tokens for the position.
   * @return the total number of tokens for the position.
   */
  public int tokenCount() {
    return tokenCount(null);
  }

  /**
   * Returns the total number of tokens for the position when it matches.
   * @param predicate the predicate to match a token against.
   * @return the total number of tokens for the position when it matches.
   */
  public int tokenCount(Predicate<Token> predicate) {
    int count = 0;
    // With a null head the loop does not run and the count is 0.
    for (TokenList.Element ptr = head; ptr != null; ptr = ptr.nextInPosition()) {
      if(predicate == null || predicate.test(ptr.value)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Moves this position to the same tokens as another position.
   * @param other the position context instance to seek.
   * @return this position, or null when other is null.
   */
  public Position seek(Position other) {
    if(other == null) {
      return null;
    }
    // This shares references rather than copying, so edits through either position change the same
    // token list.
    this.tokens = other.tokens;
    this.head = other.head;
    this.tail = other.tail;
    return this;
  }

  private void append(Token token) {
    sync();
    // sync first moves tail past following increment-0 elements. The token then goes after them
    // with increment 1, starting a new position, and tail is left unchanged.
    tokens.add(token, tail, tail.next, 1);
  }

  private void prepend(Token token, int increment) {
    // head is not moved, so the new token sits just before this position and keeps its own
    // increment.
    tokens.add(token, head.previous, head, increment);
  }

  private void insert(Token token) {
    sync();
    // Increment 0 joins the token to this position, and tail advances to it so later inserts go
    // after it.
    tail = tokens.add(token, tail, tail.next, 0);
  }

  private void sync() {
    // Following elements with increment 0 are treated as part of this position.
    while(tail.next != null && tail.next.increment == 0) {
      tail = tail.next;
    }
  }

  /**
   * Returns true when the position is valid (contains one or more tokens); otherwise false is returned.
   * @return true when the position is valid (contains one or more tokens); otherwise false is returned.
   */
  public boolean isValid() {
    return head != null;
  }

  /**
   * Returns the prefix scope context.
   * @return the prefix scope context.
   */
  public ScopeInfo getScopePrefix() {
    return getScopePrefix(null);
  }

  /**
   * Reutrn the postfix scope context.
   * @return the postfix scope context.
   */
  public ScopeInfo getScopePostfix() {
    return getScopePostfix(null);
  }

  /**
   * Reutrn the prefix scope context.
   * @param reuse the scope info container to reuse.
   * @return the prefix scope context.
   */
  public ScopeInfo getScopePrefix(ScopeInfo reuse) {
    if (head != null) {
      TokenList.Element scopeTail = head, scopeHead = scopeTail;
      // This walks back over contiguous scope tokens. The range runs from the first of them to
      // head, so with no scope tokens both ends are head.
      while (scopeHead.previous != null && scopeHead.previous.value.isScopeToken()) {
        scopeHead = scopeHead.previous;
      }
      return ScopeInfo.reuse(
        reuse,
        scopeHead,
        scopeTail
        );
    }
    return null;
  }

  /**
   * Returns the postfix scope context.
   * @param reuse the scope info container to reuse.
   * @return the postfix scope context.
   */
  public ScopeInfo getScopePostfix(ScopeInfo reuse) {
    if (tail != null && tail.next != null) {
      TokenList.Element scopeHead = tail.next, scopeTail = scopeHead;
      // The loop stops at the first non-scope element or at null, so scopeTail may be null when
      // scope tokens run to the end of the list.
      while (scopeTail != null && scopeTail.value.isScopeToken()) {
        scopeTail = scopeTail.next;
      }
      return ScopeInfo.reuse(
        reuse,
        scopeHead,
        scopeTail
        );
    }
    return null;
  }

  /**
   * Return the start offset of the position.
   * @return the start offset.
   */
  public int getStartOffset() {
    checkValid();
    return head.value.getStartOffset();
  }

  /**
   * Return the end offset of the position.
   * @return the end offset.
   */
  public int getEndOffset() {
    checkValid();
    // This is head's end offset, not tail's.
    return head.value.getEndOffset();
  }

  /**
   * Sets the start offset of the position. The new offset represents the start offset for all tokens that match the start/end offsets.
   * @param offset the new start offset.
   * @deprecated offsets are immutable; the method is here to provide backward compatibility, however, it most likely
   * does not do what you think it does.
   */
  @Deprecated
  public void setStartOffset(int offset) {
    checkValid();

    // notify all tokens in position...
    int start = head.value.getStartOffset();
    // Head's offsets are captured before it changes. Otherwise the comparison below would test
    // against the new value and miss matching tokens.
    int end = head.value.getEndOffset();
    head.value.setStartOffset(offset);
    for (TokenList.Element ptr = head.nextInPosition(); ptr != null; ptr = ptr.nextInPosition()) {
      if (ptr.value.getStartOffset() == start && ptr.value.getEndOffset() == end) {
        ptr.value.setStartOffset(offset);
      }
    }
  }

  /**
   * Sets the end offset of the position. The new offset represents the end offset for all tokens that match the start/end offsets.
   * @param offset the new end offset.
   * @deprecated offsets are immutable; the method is here to provide backward compatibility, however, it most likely
   * does not do what you think it does.
   */
  @Deprecated
  public void setEndOffset(int offset) {
    checkValid();

    // notify all tokens in position...
    int start = head.value.getStartOffset();
    int end = head.value.getEndOffset();
    head.value.setEndOffset(offset);
    for (TokenList.Element ptr = head.nextInPosition(); ptr != null; ptr = ptr.nextInPosition()) {
      if (ptr.value.getStartOffset() == start && ptr.value.getEndOffset() == end) {
        ptr.value.setEndOffset(offset);
      }
    }
  }

  /**
   * Returns true if the position contains an indexable token. An indexable token simply means
   * the token does not have the NOT_INDEXED annotation set.
   * @return true if the position contains an indexable token. An indexable token simply means
   * the token does not have the NOT_INDEXED annotation set.
   */
  public boolean isIndexed() {
    checkValid();
    for (TokenList.Element ptr = head; ptr != null; ptr = ptr.nextInPosition()) {
      if (!ptr.value.containsAnnotation(TokenAnnotation.NOT_INDEXED)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the position begins a new sentence or phrase, or starts immediately after a gap in a query (such as
   * due to a removed stop word); for example, if the gap between this term and the previous term is more than
   * one position, then the gap is likely due to a stop word and the token should not be considered to be part of the
   * phrase.
   * <p>
   * When querying AIE, except in certain cases, this will prevent the matching of phrases.
   *
   * @return true if the position should not match the previous term in a phrase.
   */
  public boolean isPhraseBreak() {
    checkValid();
    if (head.increment > 1) {
      return true;
    }

    // Scope tokens directly before head count too: a gap on any of them marks a break.
    for (TokenList.Element e = head.previous; e != null && e.value.isScopeToken(); e = e.previous) {
      if (e.increment > 1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Gets the position's increment value.
   * @return the position's increment value.
   */
  public int getIncrement() {
    checkValid();
    return head.increment;
  }

  /**
   * Sets the increment value. This defaults to 1.
   * @param increment the increment to set.
   */
  public void setIncrement(int increment) {
    checkValid();
    // Values below 1 are rejected because increment 0 means joined to the preceding position, as
    // insert uses it.
    if (increment < 1) {
      throw new IllegalArgumentException(String.format("Increment must be greater than 0: Got %d",increment));
    }
    head.increment = increment;
  }

  /**
   * This method allows a scope to be started.
   * @param name the name of the scope.
   * @return the scope token.
   * @see #endScope(String)
   */
  public Token startScope(String name) {
    return startScope(name,1);
  }

  /**
   * This method allows a scope to be started.
   * @param name the name of the scope.
   * @param increment the increment value.
   * @return the scope token.
   * @see #endScope(String)
   */
  public Token startScope(String name,int increment) {
    // getStartOffset checks validity. The scope token is zero-width at the position's start.
    int offset = getStartOffset();
    Token token = new Token(name);
    token.setStartOffset(offset);
    token.setEndOffset(offset);
    token.setAnnotation(TokenAnnotation.SCOPE_START);
    token.setAnnotation(TokenAnnotation.TOKENIZED);
    // The increment is clamped to at least 1, so 0 or -3 become 1 and the token never merges into
    // an earlier position.
    prepend(token,Math.max(1,increment));
    return token;
  }

  /**
   * This method allows a scope to end.
   * @param name the name of the scope.
   * @return the scope token.
   * @see #startScope(String)
   */
  public Token endScope(String name) {
    int offset = getEndOffset();
    Token token = new Token(name);
    token.setStartOffset(offset);
    token.setEndOffset(offset);
    token.setAnnotation(TokenAnnotation.SCOPE_END);
    token.setAnnotation(TokenAnnotation.TOKENIZED);
    append(token);
    return token;
  }

  /**
   * Returns the surface form token of the position. The surface form toke is defined as one or more tokens that match
   * the starting and ending offsets of any of the other tokens inside the position.
   * @return the surface form. If the position inadvertantly has more than one surface form, the first is returned.
   */
  public Token getSurfaceToken() {
    for (TokenList.Element ptr = head; ptr != null; ptr = ptr.nextInPosition()) {
      Token tok = ptr.value;
      if (tok.isSurfaceForm()) {
        return tok;
      }
    }
    return null;
  }

  /**
   * Removes all tokens with the specified annotation.
   * @param annotation the annotation.
   */
  public void remove(TokenAnnotation annotation) {
    // The stop element is captured first because removals move tail. A valid position is required,
    // since tail is dereferenced.
    TokenList.Element end = tail.next;
    TokenList.Element ptr = head;
    // The loop follows next, not nextInPosition, visiting every element through tail. It exits
    // early once head becomes null.
    while (head != null && ptr != end) {
      Token tok = ptr.value;
      if (tok.containsAnnotation(annotation)) {
        ptr = remove(ptr);
      } else {
        ptr = ptr.next;
      }
    }
  }

  /**
   * Removes all tokens whose predicate does not match.
   * @param predicate the predicate to match.
   */
  public void filter(Predicate<Token> predicate) {
    // A null predicate leaves every token in place.
    if(predicate == null) {
      return;
    }
    TokenList.Element end = tail.next;
    TokenList.Element ptr = head;
    while (head != null && ptr != end) {
      Token tok = ptr.value;
      if (predicate.test(ptr.value)) {
        ptr = ptr.next;
      } else {
        ptr = remove(ptr);
      }
    }
  }

  /**
   * Removes all tokens matching the position context.
   */
  public void remove() {
    while(head != null) {
      remove(head);
    }
  }

  private TokenList.Element remove(TokenList.Element element) {
    Token value = element.value;
    TokenList.Element next = element.next;
    TokenList.Element previous = tokens.remove(element);
    // When the last element goes, head becomes null and the position invalid. tail keeps the
    // preceding element as an anchor.
    if(head == tail) {
      head = null;
      tail = previous;
    }
    else if(element == head) {
      head = next;

      // Delegate the increment to the next element.
      head.increment = element.increment;
    }
    else if(element == tail) {
      tail = previous;
    }
    // This is the successor captured before the unlink.
    return next;
  }

  /**
   * Returns the primary token for the position.
   * @return the primary token for the position.
   */
  public Token get() {
    checkValid();
    return head.value;
  }

  /**
   * Returns all tokens within the position.
   * @return all tokens within the position.
   */
  public Token[] getTokens() {
    ArrayList<Token> list = new ArrayList<>();
    for (TokenList.Element ptr = head; ptr != null; ptr = ptr.nextInPosition()) {
      list.add(ptr.value);
    }
    return toArray(list);
  }

  /**
   * Returns the phrase for the position context.
   * @return the phrase.
   */
  public Phrase toPhrase() {
    return toPhrase(0);
  }

  /**
   * Returns the phrase for the position context.
   * @param offsetBase the offset base for the phrase.
   * @return the phrase.
   */
  public Phrase toPhrase(int offsetBase) {
    if(head == tail) {
      // A single element skips the buffer and converts directly.
      return head.value.toPhrase(offsetBase);
    }
    TokenUtils.PositionBuffer buffer = new TokenUtils.PositionBuffer();
    forEach(buffer);
    return buffer.toPhrase(offsetBase);
  }

  /**
   * Returns all tokens that contain an annotation.
   * @param annotation the annotation.
   * @return all tokens that contain an annotation.
   */
  public Token[] get(TokenAnnotation annotation) {
    ArrayList<Token> list = new ArrayList<>();
    for (TokenList.Element ptr = head; ptr != null; ptr = ptr.nextInPosition()) {
      if (ptr.value.containsAnnotation(annotation)) {
        list.add(ptr.value);
      }
    }
    return toArray(list);
  }

  private static Token[] toArray(List<Token> value) {
    // Every empty result shares one empty array constant.
    return value.size() != 0 ? value.toArray(EMPTY_TOKEN_ARRAY) : EMPTY_TOKEN_ARRAY;
  }

  /**
   * Iterates all tokens, iterating positions before secondary tokens.
   * @param consumer the consumer.
   */
  public void forEach(Consumer<Token> consumer) {
    if(consumer != null) {
      for (TokenList.Element ptr = head; ptr != null; ptr = ptr.nextInPosition()) {
        consumer.accept(ptr.value);
      }
    }
  }

  /**
   * Returns true if the position context contains the specified annotation for any token.
   * @param annotation the annotation.
   * @return true if the position context contains the specified annotation for any token.
   */
  public boolean contains(TokenAnnotation annotation) {
    for (TokenList.Element ptr = head; ptr != null; ptr = ptr.nextInPosition()) {
      Token tok = ptr.value;
      if (tok.containsAnnotation(annotation)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the position context contains a token matching the predicate.
   * @param predicate the predicate.
   * @return true if the position context contains a token matching the predicate.
   */
  public boolean containsToken(Predicate<Token> predicate) {
    if(predicate != null) {
      for (TokenList.Element ptr = head; ptr != null; ptr = ptr.nextInPosition()) {
        if(predicate.test(ptr.value)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Adds a token to the position.
   * @param t the token.
   */
  public void add(Token t) {
    checkValid();

    // An offset pair of 0 and 0 is treated as unset, so a token genuinely spanning 0 to 0 gets
    // head's offsets.
    if (t.getStartOffset() == 0 && t.getEndOffset() == 0) {
      t.setStartOffset(head.value.getStartOffset());
      t.setEndOffset(head.value.getEndOffset());
    }

    insert(t);
  }

  /**
   * Adds a token to the position.
   * @param token the token text.
   */
  public void add(String token) {
    add(new Token(token));
  }

  /**
   * Adds a token to the position.
   * @param token the token text.
   * @param annotation the annotation.
   */
  public void add(String token, TokenAnnotation annotation) {
    // The default is false, so this overload always adds NOT_INDEXED.
    add(token, annotation, false);
  }

  /**
   * Adds a token to a position.
   * @param token the token text.
   * @param annotation the annotation.
   * @param indexed when false the token is marked as NOT_INDEXED; otherwise no changes to the annotation are made.
   */
  public void add(String token, TokenAnnotation annotation, boolean indexed) {
    Token tok = new Token(token);
    tok.setAnnotation(annotation);
    if (!indexed) {
      tok.setAnnotation(TokenAnnotation.NOT_INDEXED);
    }
    add(tok);
  }

  /**
   * Adds a token to a position.
   * @param token the token text.
   * @param annotation the annotation.
   * @param indexed when false the token is marked as NOT_INDEXED; otherwise no changes to the annotation are made.
   */
  public void add(CharSequence token, TokenAnnotation annotation, boolean indexed) {
    Token tok = new Token(token);
    tok.setAnnotation(annotation);
    if (!indexed) {
      tok.setAnnotation(TokenAnnotation.NOT_INDEXED);
    }
    add(tok);
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    // head must be non-null. An increment of 3 with two tokens prints "3:[first, second]", each
    // written by writeTo.
    int increment = head.increment;
    if(increment > 1) {
      buffer.append(increment).append(':');
    }
    buffer.append('[');
    head.value.writeTo(buffer);
    for (TokenList.Element e = head.nextInPosition(); e != null; e = e.nextInPosition()) {
      buffer.append(',').append(' ');
      e.value.writeTo(buffer);
    }
    buffer.append(']');
    return buffer.toString();
  }

  /**
   * Writes the position in query string form; multiple tokens are written as an OR.
   * @param buffer the buffer.
   */
  public void toQueryString(StringBuilder buffer) {
    // A lone token is written bare. Several are written as OR(a, b, ...) in element order.
    TokenList.Element e = head.nextInPosition();
    if (e != null) {
      buffer.append("OR(");
      head.value.toQueryString(buffer);
      do {
        buffer.append(", ");
        e.value.toQueryString(buffer);
        e = e.nextInPosition();
      } while (e != null);
      buffer.append(')');
    } else {
      head.value.toQueryString(buffer);
    }
  }

  @Override
  public Position clone() {
    try {
      // This is a shallow copy: the clone shares tokens, head and tail with this position.
      // Position implements Cloneable, so super.clone does not throw here.
      return (Position)super.clone();
    }
    catch(CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
