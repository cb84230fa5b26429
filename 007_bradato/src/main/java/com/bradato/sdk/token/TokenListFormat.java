/*
 * Converts a TokenList to and from a bracketed text form. serialize walks the list's elements in
 * order, opening a new bracket group for each position and passing every token to writeToken,
 * which escapes its text and appends its annotations and offsets; Token.writeTo reuses writeToken
 * for a single token. deserialize runs a Parser that moves a cursor over the string and adds each
 * token to a sink with its increment. Malformed input fails with an IllegalArgumentException that
 * names the cursor position and the whole text.
 */
package com.bradato.sdk.token;

/**
 * The text form of a {@link TokenList}: each position in brackets, its increment and a colon
 * before it when that is not 1, its tokens quoted and separated by commas, and after a token '@'
 * and its annotations in hexadecimal and '#' and its offsets as start~end. For example:
 * 5:['hello'@4001#5~25] ['world', 'worlds'@8].
 */
final class TokenListFormat implements TokenListSerializer {
  static final TokenListFormat SINGLE_QUOTED = new TokenListFormat('\'');
  static final TokenListFormat DOUBLE_QUOTED = new TokenListFormat('"');

  private final char quote;

  private TokenListFormat(char quote) {
    this.quote = quote;
  }

  @Override
  public String serialize(TokenList tokens) {
    StringBuilder buffer = new StringBuilder();
    for (TokenList.Element e = tokens.first(); e != null; e = e.next) {
      // A group opens at the first element and at each nonzero increment, while an increment of 0
      // joins the open group after a comma; increments 5, 1, 0 for a, b, c give 5:['a'] ['b',
      // 'c'].
      if (e.previous == null || e.increment != 0) {
        if (e.previous != null) {
          buffer.append("] ");
        }
        // The increment is left out when it is 1, because the parser assumes 1 when no number
        // comes before '['.
        if (e.increment != 1) {
          buffer.append(e.increment).append(':');
        }
        buffer.append('[');
      } else {
        buffer.append(", ");
      }
      writeToken(buffer, e.value, quote);
    }
    // An empty list gives an empty string, with no brackets at all.
    if (tokens.size() != 0) {
      buffer.append(']');
    }
    return buffer.toString();
  }

  /**
   * Writes a token with its text in the given quotes. Backslashes, the quote, control characters,
   * unpaired surrogates and the non-characters U+FFFE and U+FFFF are escaped.
   */
  static void writeToken(StringBuilder buffer, Token token, char quote) {
    String text = token.getText();
    buffer.append(quote);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\' || c == quote) {
        buffer.append('\\').append(c);
      } else if (c == '\n') {
        buffer.append("\\n");
      } else if (c == '\t') {
        buffer.append("\\t");
      } else if (c == '\r') {
        buffer.append("\\r");
      } else if (c < 0x20 || c == 0x7f) {
        buffer.append(String.format("\\x%02x", (int) c));
      } else if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
        buffer.append(c).append(text.charAt(++i));
      } else if (Character.isSurrogate(c) || c == '\ufffe' || c == '\uffff') {
        buffer.append(String.format("\\u%04x", (int) c));
      } else {
        buffer.append(c);
      }
    }
    buffer.append(quote);
    // Annotations are written only when nonzero and offsets only when either is nonzero, so a
    // token without them reads back with 0 for each.
    if (token.annotations != 0L) {
      buffer.append('@').append(Long.toHexString(token.annotations));
    }
    if (token.hasOffsets()) {
      buffer.append('#').append(token.getStartOffset()).append('~').append(token.getEndOffset());
    }
  }

  @Override
  public TokenList deserialize(String text) {
    TokenList tokens = new TokenList();
    new Parser(text).parse(tokens);
    return tokens;
  }

  /**
   * Reads the text form, with tokens in either quotes or bare, into a sink.
   */
  private static final class Parser {
    private final String text;
    private int pos = 0;

    Parser(String text) {
      this.text = text;
    }

    void parse(TokenSink sink) {
      skipWhitespace();
      while (pos < text.length()) {
        int increment = 1;
        if (Character.isDigit(peek())) {
          increment = readInt();
          expect(':');
        }
        expect('[');
        skipWhitespace();
        // An empty group "[]" adds no token, and its increment is dropped.
        if (peek() == ']') {
          pos++;
        } else {
          do {
            skipWhitespace();
            sink.add(readToken(), increment);
            // Only the first token of a group carries the increment that was read; the others get
            // 0 and share its position.
            increment = 0;
            skipWhitespace();
          } while (consume(','));
          expect(']');
        }
        skipWhitespace();
      }
    }

    private Token readToken() {
      StringBuilder value = new StringBuilder();
      char q = peek();
      if (q == '\'' || q == '"') {
        pos++;
        while (true) {
          if (pos >= text.length()) {
            throw error("Unterminated token");
          }
          char c = text.charAt(pos++);
          if (c == q) {
            break;
          }
          value.append(c == '\\' ? readEscape() : c);
        }
      } else {
        // A bare token ends at whitespace, a comma, a bracket, '@', '#', a quote, or the end of
        // the text, where peek returns 0; a backslash inside it still starts an escape.
        for (char c = peek(); c != 0 && !Character.isWhitespace(c) && ",[]@#'\"".indexOf(c) < 0; c = peek()) {
          pos++;
          value.append(c == '\\' ? readEscape() : c);
        }
        if (value.length() == 0) {
          throw error("Expected a token");
        }
      }
      Token token = new Token(value);
      if (consume('@')) {
        int start = pos;
        // Hex digits are taken greedily; an empty run makes parseUnsignedLong throw, and that
        // surfaces as the annotations error.
        while (Character.digit(peek(), 16) >= 0) {
          pos++;
        }
        try {
          token.annotations = Long.parseUnsignedLong(text.substring(start, pos), 16);
        } catch (NumberFormatException e) {
          throw error("Expected annotations in hexadecimal");
        }
      }
      if (consume('#')) {
        token.setStartOffset(readInt());
        expect('~');
        token.setEndOffset(readInt());
      }
      return token;
    }

    private char readEscape() {
      if (pos >= text.length()) {
        throw error("Unterminated escape");
      }
      char c = text.charAt(pos++);
      switch (c) {
        case 'n':
          return '\n';
        case 't':
          return '\t';
        case 'r':
          return '\r';
        case 'x':
          return readHex(2);
        case 'u':
          return readHex(4);
        // Any other escaped character stands for itself, which covers \\, \' and \".
        default:
          return c;
      }
    }

    private char readHex(int digits) {
      if (pos + digits > text.length()) {
        throw error("Expected " + digits + " hexadecimal digits");
      }
      try {
        char c = (char) Integer.parseInt(text.substring(pos, pos + digits), 16);
        // pos moves past the digits only after a successful parse, so a failure reports the
        // position of the first digit.
        pos += digits;
        return c;
      } catch (NumberFormatException e) {
        throw error("Expected " + digits + " hexadecimal digits");
      }
    }

    private int readInt() {
      int start = pos;
      if (peek() == '-') {
        pos++;
      }
      while (Character.isDigit(peek())) {
        pos++;
      }
      try {
        return Integer.parseInt(text.substring(start, pos));
      } catch (NumberFormatException e) {
        throw error("Expected a number");
      }
    }

    // the next character, or 0 at the end
    private char peek() {
      return pos < text.length() ? text.charAt(pos) : 0;
    }

    private boolean consume(char c) {
      // The bounds check stops a literal 0 from matching peek's end-of-text value.
      if (peek() == c && pos < text.length()) {
        pos++;
        return true;
      }
      return false;
    }

    private void expect(char c) {
      if (!consume(c)) {
        throw error("Expected '" + c + "'");
      }
    }

    private void skipWhitespace() {
      while (Character.isWhitespace(peek())) {
        pos++;
      }
    }

    private IllegalArgumentException error(String message) {
      return new IllegalArgumentException(message + " at " + pos + " in token list: " + text);
    }
  }
}
