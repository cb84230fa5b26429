package com.bradato.sdk.token;

/**
 * Takes tokens one after another, as a parser reads them.
 */
public interface TokenSink {
  /**
   * @param token the token.
   * @param increment the positions from the previous token's: 0 puts the token in the same
   * position.
   */
  void add(Token token, int increment);
}
