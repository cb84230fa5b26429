package com.bradato.sdk.search.query;

/**
 * How a join clause joins: INNER keeps only root documents with matching clause documents, OUTER
 * keeps every root document.
 */
public enum JoinMode {
  INNER, OUTER;

  /** The mode of its name in any case. */
  public static JoinMode fromExternal(String value) {
    // Surrounding spaces are ignored. An unknown name throws IllegalArgumentException from
    // valueOf.
    return valueOf(value.trim().toUpperCase());
  }
}
