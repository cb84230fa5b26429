package com.bradato.sdk.esb;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The id of a message within a tree of messages: a sequence of non-negative parts, where a child
 * message's id is its parent's parts followed by one more. Ids order part by part, a parent
 * before its children.
 */
public class MessageId implements Serializable, Cloneable, Comparable<MessageId> {
  private static final long serialVersionUID = 1L;

  /**
   * The array never leaves this object: the constructors and getParts copy it, so only the child
   * counter changes after construction.
   */
  private final int[] parts;
  // the last part given to a child by addChild
  private transient int lastChild = 0;

  /**
   * @throws IllegalArgumentException if a part is negative
   */
  public MessageId(int[] parts) {
    this.parts = parts.clone();
    for (int part : this.parts)
      checkPart(part);
  }

  /**
   * Creates the id of a child: the parent's parts followed by the given part.
   * @throws IllegalArgumentException if a part is negative
   */
  public MessageId(int[] parent, int part) {
    // The copy ends in a padding 0, which passes the check and is then replaced by the given part.
    this(Arrays.copyOf(parent, parent.length + 1));
    checkPart(part);
    this.parts[parent.length] = part;
  }

  private static void checkPart(int part) {
    if (part < 0)
      throw new IllegalArgumentException("Negative message id part: " + part);
  }

  public int getNumberOfParts() {
    return parts.length;
  }

  /**
   * @return a copy of the parts
   */
  public int[] getParts() {
    return parts.clone();
  }

  /**
   * @throws IllegalArgumentException if there is no part at the index
   */
  public int getPart(int index) {
    if (index < 0 || index >= parts.length)
      throw new IllegalArgumentException("No part " + index + " in message id " + this);
    return parts[index];
  }

  /**
   * @return the id after this one at the same depth: the last part raised by one
   */
  public MessageId createNextSibling() {
    int[] next = parts.clone();
    // An id with no parts has no last part to raise. A last part of Integer.MAX_VALUE wraps to a
    // negative, which the constructor refuses.
    next[next.length - 1]++;
    return new MessageId(next);
  }

  /**
   * @return the id of a new child of this message; each call gives the next child, from 1 on
   */
  public synchronized MessageId addChild() {
    // Synchronized so that concurrent calls get distinct parts. lastChild is transient, so a
    // deserialized id numbers its children from 1 again.
    return new MessageId(parts, ++lastChild);
  }

  @Override
  public int compareTo(MessageId other) {
    // null sorts before every id.
    if (other == null)
      return 1;
    // A prefix sorts first: 5 comes before 5.1, and 5.1 comes before 5.2 and 6.
    int n = Math.min(parts.length, other.parts.length);
    for (int i = 0; i < n; i++) {
      if (parts[i] != other.parts[i])
        return Integer.compare(parts[i], other.parts[i]);
    }
    return Integer.compare(parts.length, other.parts.length);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MessageId && Arrays.equals(parts, ((MessageId) other).parts);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(parts);
  }

  @Override
  public MessageId clone() {
    // Copies the parts, but the copy's child counter starts again at 0.
    return new MessageId(parts);
  }

  /**
   * @return the parts joined by dots, such as "5.1"
   */
  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (i > 0)
        buffer.append('.');
      buffer.append(parts[i]);
    }
    return buffer.toString();
  }
}
