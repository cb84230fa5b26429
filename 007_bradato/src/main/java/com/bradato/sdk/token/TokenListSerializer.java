package com.bradato.sdk.token;

/**
 * Writes a token list as text and reads it back.
 */
public interface TokenListSerializer {
  /**
   * TokenListFormat implements this in a single-quoted and a double-quoted form.
   */
  String serialize(TokenList tokens);

  /**
   * @throws IllegalArgumentException if the text is not a token list
   */
  TokenList deserialize(String text);
}
