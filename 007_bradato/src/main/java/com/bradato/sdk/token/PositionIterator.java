package com.bradato.sdk.token;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the positions of a {@link TokenList}, leaving out scope tokens. Each position goes from a
 * token to the last one after it with increment 0. The list may be edited through the positions
 * while walking.
 */
public class PositionIterator implements Iterator<Position>, Iterable<Position> {
  private final TokenList tokens;
  // the position last returned, whose elements tell where the next one starts
  private Position current = null;

  PositionIterator(TokenList tokens) {
    this.tokens = tokens;
  }

  /**
   * Computed afresh on every call rather than cached, so edits made through the last returned
   * position show up in hasNext and next.
   */
  private TokenList.Element nextHead() {
    TokenList.Element e;
    if (current == null) {
      e = tokens.first();
    } else if (current.head == null) {
      // the position was removed; its tail is the element before it
      e = current.tail == null ? tokens.first() : current.tail.next;
    } else {
      // Starts at the old tail but keeps walking, since elements with increment 0 may have been
      // added after it.
      e = current.tail;
      while (e.nextInPosition() != null) {
        e = e.next;
      }
      e = e.next;
    }
    // Scope tokens never start a position.
    while (e != null && e.value.isScopeToken()) {
      e = e.next;
    }
    return e;
  }

  @Override
  public boolean hasNext() {
    return nextHead() != null;
  }

  @Override
  public Position next() {
    TokenList.Element head = nextHead();
    if (head == null) {
      throw new NoSuchElementException();
    }
    Position position = new Position(tokens);
    position.head = head;
    position.tail = head;
    while (position.tail.nextInPosition() != null) {
      position.tail = position.tail.next;
    }
    current = position;
    return position;
  }

  @Override
  public Iterator<Position> iterator() {
    return this;
  }
}
