package com.bradato.sdk.search.fields;

import com.bradato.sdk.util.StringParser;

/**
 * How functions that combine several values from the same document behave when their inputs are
 * multivalued.
 */
public enum MultiValueMode {
  
  /**
   * Drops values beyond the engine's limit.
   */
  TRUNCATE,
  
  /**
   * Repeats values of the smaller input to match the larger one.
   */
  REPEAT;
  
  /**
   * Reads an optional mode following a comma; returns this mode if none is present.
   */
  public MultiValueMode parseOptional(StringParser parser) {
    // The mode name is upper-cased before lookup, so "repeat" parses as REPEAT; an unknown name
    // throws IllegalArgumentException from valueOf.
    if (parser.expect(StringParser.TokenType.COMMA)) {
      return valueOf(parser.readString().toUpperCase());
    }
    return this;
  }

}
