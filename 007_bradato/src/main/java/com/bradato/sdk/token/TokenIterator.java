package com.bradato.sdk.token;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the tokens of a {@link TokenList} and edits the list where it stands: as a list iterator,
 * {@link #add(String)} puts a token before the cursor, and {@link #set(Token)}, {@link #remove()}
 * and the position increment act on the token last returned by {@link #next()}.
 */
public class TokenIterator implements Iterator<Token> {

  /**
   * A saved place of an iterator, to go back to with {@link TokenIterator#restoreState(State)}.
   */
  public static final class State {
    private final TokenList.Element next;
    private final TokenList.Element current;

    private State(TokenList.Element next, TokenList.Element current) {
      this.next = next;
      this.current = current;
    }
  }

  private final TokenList tokens;
  private TokenList.Element next;
  // the element last returned by next(); null after an add or a remove
  private TokenList.Element current = null;

  TokenIterator(TokenList tokens) {
    this.tokens = tokens;
    // On an empty list next is null, so hasNext is false from the start.
    this.next = tokens.first();
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public Token next() {
    if (next == null) {
      throw new NoSuchElementException();
    }
    current = next;
    // The cursor moves past the returned element, so add inserts after it, between current and
    // next.
    next = next.next;
    return current.value;
  }

  /**
   * Removes the token last returned.
   * @throws IllegalStateException if no token was returned since the last add or remove
   */
  @Override
  public void remove() {
    tokens.remove(checkCurrent());
    // Clearing current stops a second remove or set from acting on the unlinked element. next
    // still points at the element that followed it.
    current = null;
  }

  /**
   * Adds a token in a new position before the cursor.
   */
  public void add(String text) {
    add(text, 1);
  }

  /**
   * Adds a token before the cursor.
   */
  public void add(String text, int increment) {
    // Links between next.previous and next. When the cursor is at the end, the new token goes
    // after the last element.
    tokens.add(new Token(text), next != null ? next.previous : tokens.last(), next, increment);
    current = null;
  }

  /**
   * Puts a new token of the text in place of the token last returned, keeping its increment.
   */
  public void set(String text) {
    set(new Token(text));
  }

  /**
   * Puts the token in place of the token last returned, keeping its increment.
   * @throws IllegalStateException if no token was returned since the last add or remove
   * @throws IllegalArgumentException if the token is null
   */
  public void set(Token token) {
    TokenList.Element e = checkCurrent();
    if (token == null) {
      throw new IllegalArgumentException("Null token");
    }
    // Only the token changes; the increment belongs to the element and stays.
    e.value = token;
  }

  /**
   * @return the increment of the token last returned
   * @throws IllegalStateException if no token was returned since the last add or remove
   */
  public int getPositionIncrement() {
    return checkCurrent().increment;
  }

  /**
   * @throws IllegalStateException if no token was returned since the last add or remove
   */
  public void setPositionIncrement(int increment) {
    checkCurrent().increment = increment;
  }

  /**
   * @return the increment of the token that {@link #next()} returns
   * @throws NoSuchElementException if there is no next token
   */
  public int getNextPositionIncrement() {
    if (next == null) {
      throw new NoSuchElementException();
    }
    return next.increment;
  }

  public State getState() {
    // A saved state holds element references. It only makes sense while those elements are still
    // linked, because remove clears their links.
    return new State(next, current);
  }

  public void restoreState(State state) {
    this.next = state.next;
    this.current = state.current;
  }

  private TokenList.Element checkCurrent() {
    if (current == null) {
      throw new IllegalStateException();
    }
    return current;
  }
}
