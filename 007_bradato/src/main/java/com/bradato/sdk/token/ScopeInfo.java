package com.bradato.sdk.token;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The scope tokens that stand right before or after a position, as {@link Position#getScopePrefix()}
 * and {@link Position#getScopePostfix()} give them. It iterates them in order and answers which
 * scopes start and end there.
 */
public class ScopeInfo implements Iterator<Token> {
  private TokenList.Element head;
  // the element after the last scope token, or null at the list's end
  private TokenList.Element end;
  private TokenList.Element cursor;
  private TokenList.Element current;

  private ScopeInfo() {
  }

  /**
   * Sets a scope info to the elements from head up to end, end left out.
   * @param reuse the scope info to set, or null for a new one.
   * @return the scope info, or null when there are no elements
   */
  static ScopeInfo reuse(ScopeInfo reuse, TokenList.Element head, TokenList.Element end) {
    // An empty range gives null rather than an empty iterator, so callers must check for null.
    if (head == end) {
      return null;
    }
    // Every field is reset, so nothing from an earlier range carries over into a reused info.
    ScopeInfo info = reuse != null ? reuse : new ScopeInfo();
    info.head = head;
    info.end = end;
    info.cursor = head;
    info.current = null;
    return info;
  }

  @Override
  public boolean hasNext() {
    // The end element is left out; it is the first element after the scope tokens.
    return cursor != end;
  }

  @Override
  public Token next() {
    if (cursor == end) {
      throw new NoSuchElementException();
    }
    current = cursor;
    cursor = cursor.next;
    return current.value;
  }

  /**
   * @return the increment of the scope token last returned by {@link #next()}
   * @throws IllegalStateException if next was not called
   */
  public int getPositionIncrement() {
    // current is set only by next and cleared by reuse.
    if (current == null) {
      throw new IllegalStateException();
    }
    return current.increment;
  }

  public int startScopeCount() {
    return count(TokenAnnotation.SCOPE_START, null);
  }

  public int endScopeCount() {
    return count(TokenAnnotation.SCOPE_END, null);
  }

  public boolean isScopeStart(String name) {
    return count(TokenAnnotation.SCOPE_START, name) != 0;
  }

  public boolean isScopeEnd(String name) {
    return count(TokenAnnotation.SCOPE_END, name) != 0;
  }

  // counts the tokens with the annotation, and with the name unless it is null
  private int count(TokenAnnotation annotation, String name) {
    int count = 0;
    for (TokenList.Element e = head; e != end; e = e.next) {
      if (e.value.containsAnnotation(annotation) && (name == null || e.value.equals(name))) {
        count++;
      }
    }
    return count;
  }

  /**
   * @param names the scopes that break a phrase, such as "sentence".
   * @return true when one of the named scopes starts or ends here, or a scope token leaves a gap
   * (an increment above 1)
   */
  public boolean isPhraseBreak(String... names) {
    for (TokenList.Element e = head; e != end; e = e.next) {
      // A gap left by any scope token counts, whatever its name. With no names given, only gaps
      // break a phrase.
      if (e.increment > 1 || Arrays.asList(names).contains(e.value.getText())) {
        return true;
      }
    }
    return false;
  }
}
