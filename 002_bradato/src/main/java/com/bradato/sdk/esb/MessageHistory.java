package com.bradato.sdk.esb;

import java.io.Serializable;

/**
 * One stage that a message passed through: the node it ran on, the stage's name and the time the
 * stage took, in milliseconds.
 */
public class MessageHistory implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String node;
  private final String stage;
  private final long elapsed;

  public MessageHistory(String node, String stage, long elapsed) {
    this.node = node;
    this.stage = stage;
    this.elapsed = elapsed;
  }

  @Override
  public String toString() {
    // Prints as node/stage:elapsed, such as "n1/parse:12ms".
    return node + "/" + stage + ":" + elapsed + "ms";
  }
}
