package com.bradato.sdk.util;

import com.bradato.sdk.esb.CgiRequest;
import com.bradato.sdk.esb.MessageMetadata;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldExpressions;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class provides a tokenizer for simple key/value expressions. The lexical elements parsed must
 * be separated by white space or by break characters. The characters {@code !<>} always break; the
 * other punctuation characters break only when the corresponding {@link TokenType} is enabled in the
 * parser's flags.
 * <p>
 * Periods are never break characters.
 * <p>
 * As a convenience, the StringParser also supports lookup of parameters specified in the
 * CGI request as well as in the message metadata properties.
 */
public final class StringParser {
  private static final String DEFAULT_BREAK_CHARS = "";

// the ordinals are used as bit positions in the flags mask
  public static enum TokenType {
    COMMA,
    TILDA,
    CARET,
    COLON,
    SEMICOLON,
    SLASH,
    AT,
    LPAREN,
    RPAREN,
    LSQUARE,
    RSQUARE,
    LCURLY,
    RCURLY,
    EQ,
    NE,
    LT,
    GT,
    LE,
    GE,
    INTEGER,
    FLOAT,
    DATE,
    STRING,
    VAR,
    BINARY,
    EOS
  }

// used internally to track special forms
  private static enum SubType {
    NONE,
    DOUBLE_QUOTED,
    SINGLE_QUOTED,
    CURLY_QUOTED
  }

  private final StringBuilder buffer;
  private final CgiRequest cgi;
  private final MessageMetadata metas;
  private final String source;
  private final int end;
  private int pos = 0;

// tokenText is the text of current token, the token returned by getString
// subType is the sub type of the current token
  private String tokenText = "";
  private SubType subType = SubType.NONE;
  protected int startOffset;
  protected int endOffset;

// nextText is the text of lexical element at pos
// nextSubType is the sub type of the next token and identifies quoted strings
  private String nextText = "";
  private TokenType nextType = TokenType.EOS;
  private SubType nextSubType = SubType.NONE;
  protected int nextStartOffset;

// flags is a bit set, indexed by TokenType ordinal, of the punctuation tokens that are
// recognized as tokens and break strings.
  private final long flags;

  protected StringParser(String source, long flags, CgiRequest cgi, MessageMetadata metas) {
    this.buffer = new StringBuilder(source.length());
    this.source = source;
    this.cgi = cgi;
    this.metas = metas;
    this.end = source.length();
    this.flags = flags;
    // Primes the lookahead, so the first token is available through nextType before any expect
    // call.
    parseNext();
  }

  /**
   * The flags bit for a type is 1 shifted left by its ordinal. For example, COMMA (ordinal 0) is
   * bit 1 and EQ (ordinal 13) is bit 8192.
   */
  private boolean enabled(TokenType type) {
    return (flags & (1L << type.ordinal())) != 0L;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public int getNextStartOffset() {
    return nextStartOffset;
  }

  public boolean isQuoted() {
    return subType == SubType.DOUBLE_QUOTED || subType == SubType.SINGLE_QUOTED;
  }

  public String nextToken() {
    return nextText;
  }

  public TokenType nextType() {
    return nextType;
  }

  public boolean isNextQuoted() {
    return nextSubType == SubType.DOUBLE_QUOTED || nextSubType == SubType.SINGLE_QUOTED;
  }

  /**
   * Metadata properties override CGI parameters, which override the default. A null source is
   * skipped.
   */
  public String getParameter(String key, String defaultValue) {
    String value = defaultValue;
    if (cgi != null)
      value = cgi.getCgiParameter(key, value);
    if (metas != null)
      value = metas.getProperty(key, value);
    return value;
  }

  public double getParameter(String key, double defaultValue) {
    double value = defaultValue;
    if (cgi != null)
      value = cgi.getCgiParameter(key, value);
    if (metas != null) {
      Object v = metas.getProperty(key);
      if (v != null)
        value = ObjectUtils.toDoubleValue(v, value);
    }
    return value;
  }

  public int getParameter(String key, int defaultValue) {
    int value = defaultValue;
    if (cgi != null)
      value = cgi.getCgiParameter(key, value);
    if (metas != null)
      value = metas.getProperty(key, value);
    return value;
  }

  public boolean eos() {
    return nextType == TokenType.EOS;
  }

  public boolean hasNext() {
    return nextType != TokenType.EOS;
  }

  public boolean expect(TokenType type) {
    if (nextType == type) {
      parseNext();
      return true;
    }
    return false;
  }

  public boolean expect(TokenType a, TokenType b) {
    return expect(a) || expect(b);
  }

  /**
   * Tests whether the next token is a string followed by EQ. On success the string becomes the
   * current token; otherwise the parser state is restored to what it was before the call.
   */
  public boolean expectParameterName() {
    if (nextType == TokenType.STRING) {
      String markText = tokenText;
      SubType markSubType = subType;
      int markStartOffset = startOffset;
      int markEndOffset = endOffset;
      parseNext();
      if (nextType == TokenType.EQ)
        return true;
      // The next token is not EQ, so the lookahead is rewound: the string just consumed becomes
      // the next token again and pos returns to its end, so the token that followed it is parsed
      // again.
      nextType = TokenType.STRING;
      nextText = tokenText;
      nextSubType = subType;
      nextStartOffset = startOffset;
      // Resetting pos to the end of the string makes the next parseNext call read the token after
      // the string from the source again, which leaves the parser as it was before the call.
      pos = endOffset;
      tokenText = markText;
      subType = markSubType;
      startOffset = markStartOffset;
      endOffset = markEndOffset;
      return false;
    }
    return false;
  }

  public boolean expectSingleQuotedString() {
    if (nextType == TokenType.STRING && nextSubType == SubType.SINGLE_QUOTED) {
      parseNext();
      return true;
    }
    return false;
  }

  public boolean expectNumber() {
    return expect(TokenType.INTEGER, TokenType.FLOAT);
  }

  public boolean expectInteger() {
    return expect(TokenType.INTEGER);
  }

  public boolean expectDate() {
    return expect(TokenType.DATE);
  }

  public boolean expectBinary() {
    return expect(TokenType.BINARY);
  }

  public boolean expectVariable() {
    return expect(TokenType.VAR);
  }

  public boolean expectQuotedString() {
    if (isNextQuoted() && nextType == TokenType.STRING) {
      parseNext();
      return true;
    }
    return false;
  }

  /**
   * Tests whether the next lexical element is an unquoted word.
   *
   * @return {@code true} if the next lexical element is a word.
   */
  public boolean expectKeyword() {
    if (!isNextQuoted() && nextType == TokenType.STRING) {
      parseNext();
      return true;
    }
    return false;
  }

  /**
   * This method tests that the next element is an unquoted keyword of the specified value,
   * ignoring case.
   *
   * @param keyword The text of the expected keyword.
   * @return {@code true} if next is a keyword of the specified string.
   */
  public boolean expectKeyword(String keyword) {
    if (!isNextQuoted() && nextType == TokenType.STRING && nextText.equalsIgnoreCase(keyword)) {
      parseNext();
      return true;
    }
    return false;
  }


  public StringParser require(TokenType a, TokenType b) {
    if (!expect(a) && !expect(b))
      throw new IllegalArgumentException(String.format("Expected %s or %s, found %s", a, b, formatNext()));
    return this;
  }

  public StringParser require(TokenType type) {
    if (expect(type))
      return this;
    throw new IllegalArgumentException(String.format("Expected %s, found %s", type, formatNext()));
  }

  public StringParser requireEx(TokenType type) throws ParseException {
    if (expect(type))
      return this;
    throw new ParseException(String.format("Expected %s, found %s", type, formatNext()), nextStartOffset);
  }

  public StringParser requireKeyword(String keyword) {
    if (expectKeyword(keyword))
      return this;
    throw new IllegalArgumentException(String.format("Expected %s, found: %s", keyword, formatNext()));
  }

  /**
   * Returns the text of the current token. Quoted strings are returned without their quotes.
   *
   * @return The unquoted text of the current token.
   */
  public String getString() {
    return tokenText;
  }

  /**
   * Decodes the forms "$name" and "${...}". Inside braces, a backslash makes the next character
   * literal. The text must start with '$'.
   */
  public String getVariableName() {
    int len = tokenText.length();
    if (len == 0 || tokenText.charAt(0) != '$')
      throw new IllegalArgumentException(tokenText);
    if (len == 1)
      return "";
    if (tokenText.charAt(1) == '{' && tokenText.charAt(len - 1) == '}') {
      StringBuilder b = new StringBuilder(len -3);
      int e = tokenText.length() - 1;
      boolean force = false;
      for (int p = 2; p < e; ++p) {
        char c = tokenText.charAt(p);
        if (force) {
          b.append(c);
          force = false;
        } else {
          if (c == '\\')
            force = true;
          else
            b.append(c);
        }
      }
      return b.toString();
    } else
      return tokenText.substring(1);
  }

  public byte[] getBinary() {
    return parseBinary(tokenText);
  }

  public float getFloat() {
    return Float.parseFloat(tokenText);
  }

  public double getDouble() {
    return Double.parseDouble(tokenText);
  }

  public int getInteger() {
    return Integer.parseInt(tokenText);
  }

  public long getLong() {
    return Long.parseLong(tokenText);
  }

  public BigDecimal getDecimal() {
    return new BigDecimal(tokenText);
  }

  public Date getDate(TimeZone timeZone) {
    return BradatoDateFormat.parse(tokenText, timeZone);
  }

  public FieldExpression readFieldExpression() {
    if (expectQuotedString())
      return FieldExpressions.parse(getString());
    return FieldExpressions.parse(this);
  }

  public byte[] readBinary() {
    switch(nextType) {
    case BINARY:
      parseNext();
      return parseBinary(tokenText);
    default:
      throw new IllegalArgumentException(String.format("Expected binary, found %s", formatNext()));
    }
  }

  public String readString() {
    switch(nextType) {
    case DATE:
    case BINARY:
    case FLOAT:
    case INTEGER:
    case STRING:
    case VAR:
      parseNext();
      return tokenText;
    default:
      throw new IllegalArgumentException(String.format("Expected string, found %s", formatNext()));
    }
  }

  private String formatNext() {
    switch (nextType) {
    case VAR:
      return nextText;
    default:
      return "'" + nextText + "'";
    }
  }

  public String readKeyword() {
    if (expectKeyword())
      return getString();
    throw new IllegalArgumentException(String.format("Expected keyword, found: %s", formatNext()));
  }

  public float readFloat() {
    return require(TokenType.FLOAT).getFloat();
  }

  public double readDouble() {
    switch(nextType) {
    case INTEGER:
      parseNext();
      // An INTEGER token is parsed as a long and then widened, so values above 2^53 lose
      // precision.
      return Long.parseLong(tokenText);
    case FLOAT:
      parseNext();
      return Double.parseDouble(tokenText);
    default:
      throw new IllegalArgumentException(String.format("Expected double, found %s", formatNext()));
    }
  }

  public Point readPoint() {
    require(TokenType.LPAREN);
    double x = readDouble();
    require(TokenType.COMMA);
    double y = readDouble();
    require(TokenType.RPAREN);
    return new Point(x, y);
  }

  public BigDecimal expectDecimal() {
    switch(nextType) {
    case INTEGER:
      parseNext();
      return new BigDecimal(tokenText);
    case FLOAT:
      parseNext();
      return new BigDecimal(tokenText);
    default:
      return null;
    }
  }

  public BigDecimal readDecimal() {
    switch(nextType) {
    case INTEGER:
      parseNext();
      return new BigDecimal(tokenText);
    case FLOAT:
      parseNext();
      return new BigDecimal(tokenText);
    default:
      throw new IllegalArgumentException(String.format("Expected number, found %s", formatNext()));
    }
  }

  public int readInteger() {
    return require(TokenType.INTEGER).getInteger();
  }

  public long readLong() {
    return require(TokenType.INTEGER).getLong();
  }

  public int readUnsigned() {
    int value = readInteger();
    if (value < 0)
      throw new IllegalArgumentException(String.format("Expected unsigned, found %d", value));
    return value;
  }

  public boolean readBoolean() {
    switch (nextType) {
    case STRING:
      {
        Boolean value = ObjectUtils.parseBoolean(nextText);
        if (value != null) {
          parseNext();
          return value;
        } else
          throw new IllegalArgumentException(String.format("Expected boolean, found %s", formatNext()));
      }
    case INTEGER:
      parseNext();
      // Any non-zero integer is true. Boolean words are checked before consuming, so a failed read
      // leaves the token in place.
      return Long.parseLong(tokenText) != 0;
    default:
      throw new IllegalArgumentException(String.format("Expected boolean, found %s", formatNext()));
    }
  }

  public Date readIsoDate(TimeZone timeZone) {
    switch (nextType) {
    case DATE:
    case INTEGER:
    case STRING:
      parseNext();
      return BradatoDateFormat.parse(tokenText, timeZone);
    default:
      throw new IllegalArgumentException(String.format("Expected date, found %s", formatNext()));
    }
  }

  public Date readDate(TimeZone timeZone) {
    switch (nextType) {
    case DATE:
      parseNext();
      return BradatoDateFormat.parse(tokenText, timeZone);
    case STRING:
      parseNext();
      return BradatoDateFormat.parse(tokenText, timeZone);
    case INTEGER:
      parseNext();
      // An integer date is taken as epoch milliseconds. ISO text goes through BradatoDateFormat
      // instead.
      return new Date(Long.parseLong(tokenText));
    default:
      throw new IllegalArgumentException(String.format("Expected date, found %s", formatNext()));
    }
  }

  private boolean isDateSep(int index) {
    switch (source.charAt(index)) {
    case '-':
      return true;
    case '.':
      return true;
    default:
      return false;
    }
  }

  private boolean isTimeSep(int index) {
    switch (source.charAt(index)) {
    case ' ':
      return true;
    case 'T':
      return true;
    default:
      return false;
    }
  }

  private boolean isDigit(int index) {
    switch (source.charAt(index)) {
    case '0':
      return true;
    case '1':
      return true;
    case '2':
      return true;
    case '3':
      return true;
    case '4':
      return true;
    case '5':
      return true;
    case '6':
      return true;
    case '7':
      return true;
    case '8':
      return true;
    case '9':
      return true;
    default:
      return false;
    }
  }

  /**
   * This methods tests whether a character is a token break character. Whitespace and {@code ! < >}
   * always break; other punctuation breaks only if its token type is enabled.
   *
   * @param c The character to test.
   * @return {@code true} if the character is a break character
   */
  private boolean isBreakChar(char c) {
    switch (c) {
    case '(':
      return enabled(TokenType.LPAREN);
    case ')':
      return enabled(TokenType.RPAREN);
    case ',':
      return enabled(TokenType.COMMA);
    case '/':
      return enabled(TokenType.SLASH);
    case ':':
    case '\uff1a':  // fullwidth colon
      return enabled(TokenType.COLON);
    case ';':
      return enabled(TokenType.SEMICOLON);
    case '@':
      return enabled(TokenType.AT);
    case '[':
      return enabled(TokenType.LSQUARE);
    case ']':
      return enabled(TokenType.RSQUARE);
    case '^':
      return enabled(TokenType.CARET);
    case '{':
      return enabled(TokenType.LCURLY);
    case '}':
      return enabled(TokenType.RCURLY);
    case '~':
      return enabled(TokenType.TILDA);
    case '!':
      return true;
    case '=':
      return enabled(TokenType.EQ);
    case '<':
      return true;
    case '>':
      return true;
    default:
      return Character.isWhitespace(c);
    }
  }

  private static boolean isReserved(char c) {
    switch (c) {
    case ':':
    case '\uff1a':  // fullwidth colon
    case '!':
    case '$':
    case '(':
    case ')':
    case '/':
    case ',':
    case '\'':
    case '"':
    case '<':
    case '=':
    case '>':
    case '~':
    case '@':
    case '[':
    case ']':
    case '^':
    case ';':
    case '{':
    case '}':
      return true;
    default:
      return Character.isWhitespace(c);
    }
  }

  /**
   * Returns null unchanged and "" as a pair of double quotes. Text is quoted only if it contains a
   * reserved character or whitespace.
   */
  public static String quote(String text) {
    if (text != null) {
      if (text.length() == 0)
        return "\"\"";
      for (int i = 0; i < text.length(); ++i) {
        char c = text.charAt(i);
        if (isReserved(c))
          return ModelStringUtils.quote(text);
      }
    }
    return text;
  }

  /**
   * The brace form is used when any character is reserved. Inside it, '}' and '\\' are escaped, so
   * "a}b" is written as "${a\\}b}".
   */
  public static void encodeVariableName(StringBuilder buffer, String name) {
    buffer.append('$');
    if (name != null && name.length() != 0) {
      for (int i = 0; i < name.length(); ++i) {
        char c = name.charAt(i);
        if (isReserved(c)) {
          buffer.append('{');
          for (int x = 0; x < name.length(); ++x) {
            char y = name.charAt(x);
            if (y == '}' || y == '\\')
              buffer.append('\\');
            buffer.append(y);
          }
          buffer.append('}');
          return;
        }
      }
      buffer.append(name);
    }
  }

  /**
   * This method parses a quoted string. The string is terminated with the endQuote character. All
   * characters except the endQuote and escape characters are accepted literally. The endQuote and
   * backslash characters must be escaped with the backslash character. An unterminated string is
   * parsed as a plain string instead.
   *
   * @param endQuote The end quote character for the quoted string.
   * @param quoteType The sub type assigned to the quoted string.
   * @return The position of the next character after the terminal quote.
   */
  private int parseQuotedString(char endQuote, SubType quoteType) {
    // An unterminated quote restores pos to the opening quote and rescans it as a plain string, so
    // the quote character becomes part of the text.
    int start = pos++;
    buffer.setLength(0);
    while (pos < end) {
      char c = source.charAt(pos++);
      if (c == endQuote) {
        nextType = TokenType.STRING;
        nextText = buffer.toString();
        nextSubType = quoteType;
        return pos;
      } else if (c == '\\') {
        // A backslash at the very end of input is dropped. The loop then ends and the string is
        // treated as unterminated.
        if (pos < end) {
          buffer.append(source.charAt(pos++));
        }
      } else {
        buffer.append(c);
      }
    }
    pos = start;
    return parseString();
  }

  private int parseVariable() {
    final int start = pos++;
    if (pos < end) {
      buffer.setLength(0);
      if (source.charAt(pos) == '{') {
        pos = parseQuotedString('}', SubType.CURLY_QUOTED);
        // parseQuotedString falls back to parseString when no closing brace is found. The sub type
        // then shows whether "${...}" was really closed.
        if (nextSubType == SubType.CURLY_QUOTED) {
          buffer.setLength(0);
          // The name is re-encoded in canonical form, so nextText for a VAR always starts with
          // '$'. getVariableName later undoes this encoding.
          encodeVariableName(buffer, nextText);
          nextText = buffer.toString();
          nextType = TokenType.VAR;
          return pos;
        } else {
          pos = start;
          return parseString();
        }
      } else {
        pos = parseString();
        buffer.setLength(0);
        encodeVariableName(buffer, nextText);
        nextText = buffer.toString();
        nextType = TokenType.VAR;
        nextSubType = SubType.NONE;
        return pos;
      }
    } else {
      // A lone '$' at the end of input is a VAR with an empty name. getVariableName returns "" for
      // it.
      nextText = "$";
      nextType = TokenType.VAR;
      nextSubType = SubType.NONE;
      return pos;
    }
  }

  /**
   * Parses an unquoted string up to the next break character, resolving backslash escapes.
   *
   * @return The position of the next character after the string.
   */
  private int parseString() {
    final int start = pos;
    boolean escaped = false;
    while (pos < end) {
      char c = source.charAt(pos);
      if (!escaped) {
        if (c == '\\') {
          // On the first escape, the buffer is seeded with the raw prefix. After that, chars are
          // appended unescaped, and nextText comes from the buffer rather than from the source.
          buffer.setLength(0);
          buffer.append(source.substring(start, pos));
          ++pos;
          if (pos < end) {
            buffer.append(source.charAt(pos));
            ++pos;
          }
          escaped = true;
        } else if (isBreakChar(c)) {
          break;
        } else {
          ++pos;
        }
      } else {
        if (isBreakChar(c)) {
          break;
        } else if (c == '\\') {
          ++pos;
          if (pos < end) {
            buffer.append(source.charAt(pos));
            ++pos;
          }
        } else {
          buffer.append(c);
          ++pos;
        }
      }
    }
    nextType = TokenType.STRING;
    nextSubType = SubType.NONE;
    // An empty token occurs when the first character is itself a break char, for example a break
    // char right after a '$'.
    if (pos != start) {
      nextText = escaped ? buffer.toString() : source.substring(start, pos);
    } else {
      nextText = "";
    }
    return pos;
  }

  private int parseDate(int width) {
    // When the pattern fills the source exactly, the else branch accepts it as a DATE. Otherwise
    // the date must be followed by 'Z' plus a break, or by a break; if not, pos is unchanged and
    // the text is not a date.
    if (pos + width < end) {
      char c = source.charAt(pos + width);
      if (c == 'Z') {
        if (pos + width + 1 == end || isBreakChar(source.charAt(pos + width + 1))) {
          nextType = TokenType.DATE;
          nextText = source.substring(pos, pos + width + 1);
          pos += width + 1;
          return pos;
        }
      } else if (isBreakChar(c)) {
        nextType = TokenType.DATE;
        nextText = source.substring(pos, pos + width);
        pos += width;
        return pos;
      }
    } else {
      nextType = TokenType.DATE;
      nextText = source.substring(pos, pos + width);
      pos += width;
      return pos;
    }
    return pos;
  }

  private int parseDate() {
    // Recognizes YYYY-MM-DD (or with '.'), then optionally a time separator and HH:MM, then :SS,
    // then .mmm. The widths are 10, 16, 19 and 23; for example "2020-01-02T03:04:05.678" is 23.
    if (pos + 9 < end &&
        isDigit(pos) && isDigit(pos + 1) && isDigit(pos + 2) && isDigit(pos + 3) && isDateSep(pos + 4) &&
        isDigit(pos + 5) && isDigit(pos + 6) && isDateSep(pos + 7) &&
        isDigit(pos + 8) && isDigit(pos + 9)) {
      if (pos + 15 < end &&
          isTimeSep(pos + 10) && isDigit(pos + 11) && isDigit(pos + 12) && source.charAt(pos + 13) == ':' &&
          isDigit(pos + 14) && isDigit(pos + 15)) {
        if (pos + 18 < end && source.charAt(pos + 16) == ':' &&
            isDigit(pos + 17) && isDigit(pos + 18)) {
          if (pos + 22 < end && source.charAt(pos + 19) == '.' &&
              isDigit(pos + 20) && isDigit(pos + 21) && isDigit(pos + 22))
            return parseDate(23);
          else
            return parseDate(19);
        } else {
          return parseDate(16);
        }
      } else {
        return parseDate(10);
      }
    }
    return pos;
  }

  private int parseBinary() {
    final int start = pos;
    if (source.charAt(pos) == '0') {
      ++pos;
      if (pos < end) {
        char x = source.charAt(pos);
        if (x == 'x' || x == 'X') {
          ++pos;
          int nibbles = 0;
          while (pos < end) {
            char c = source.charAt(pos);
            int digit = Character.digit(c, 16);
            if (digit != -1) {
              pos++;
              ++nibbles;
            } else if (isBreakChar(c) && nibbles % 2 == 0) {
              nextType = TokenType.BINARY;
              nextText = source.substring(start, pos);
              return pos;
            } else {
              pos = start;
              return start;
            }
          }
          if (nibbles % 2 == 0) {
            nextType = TokenType.BINARY;
            nextText = source.substring(start, pos);
            return pos;
          }
        }
      }
    }
    pos = start;
    return start;
  }

  /**
   * Parses an integer, float, date or binary literal; anything else is parsed as a plain string.
   *
   * @return The position of the next character after the token.
   */
  private int parseNumber() {
    final int start = pos;
    if (source.charAt(pos) == '-') {
      ++pos;
      if (pos < end && isDigit(pos)) {
        // Just assume we are parsing a number
      } else {
        pos = start;
        return parseString();
      }
    } else {
      // A date or hex form is tried first. These probes leave pos at start when they fail, which
      // is what the != start test relies on.
      if (parseDate() != start) {
        return pos;
      }
      if (parseBinary() != start) {
        return pos;
      }
    }

    while (pos < end) {
      char c = source.charAt(pos);
      if (Character.isDigit(c)) {
        ++pos;
      } else if (isBreakChar(c)) {
        nextType = TokenType.INTEGER;
        nextText = source.substring(start, pos);
        return pos;
      } else if (c == '.') {
        // A '.' ends the integer part. A trailing "5." at the end of input falls through to FLOAT
        // "5.".
        break;
      } else {
        pos = start;
        return parseString();
      }
    }
    if (pos < end) {
      ++pos;
    } else {
      nextType = TokenType.INTEGER;
      nextText = source.substring(start, pos);
      return pos;
    }

    boolean exp = false;
    while (pos < end) {
      char c = source.charAt(pos);
      if (Character.isDigit(c)) {
        ++pos;
      } else if (c == 'e' || c == 'E') {
        ++pos;
        exp = true;
        break;
      } else if (isBreakChar(c)) {
        nextType = TokenType.FLOAT;
        nextText = source.substring(start, pos);
        return pos;
      } else {
        pos = start;
        return parseString();
      }
    }

    if (exp) {
      // A lone 'e' at the very end (for example "1.5e") leaves pos == end. No sign is read in that
      // case.
      if (pos < end && (source.charAt(pos) == '-' || source.charAt(pos) == '+')) {
        ++pos;
      }
      while (pos < end) {
        char c = source.charAt(pos);
        if (Character.isDigit(c)) {
          ++pos;
        } else if (isBreakChar(c)) {
          nextType = TokenType.FLOAT;
          nextText = source.substring(start, pos);
          return pos;
        } else {
          pos = start;
          return parseString();
        }
      }
    }

    nextType = TokenType.FLOAT;
    nextText = source.substring(start, pos);
    return pos;
  }

  /**
   * Disabled punctuation is not a token, so it is read as the start of a plain string.
   */
  private int parseBreakChar(TokenType type, String text) {
    if (enabled(type)) {
      nextType = type;
      nextText = text;
      ++pos;
      return pos;
    } else {
      return parseString();
    }
  }

  /**
   * This private method parses the next lexical element from the source. It saves the state of the current
   * token, assigns the next token to be the current token, and then reads the next token from the source.
   *
   * @return The position of the next lexical element in the source string.
   */
  private int parseNext() {
    // The lookahead becomes the current token before scanning. endOffset is the old pos, meaning
    // the end of the token now becoming current.
    tokenText = nextText;
    subType = nextSubType;
    startOffset = nextStartOffset;
    endOffset = pos;
    while (pos < end) {
      // The start offset is recorded after whitespace is skipped, so error offsets point at the
      // token and not at the blanks before it.
      nextStartOffset = pos;
      char c = source.charAt(pos);
      switch (c) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
      // A leading '-' goes to parseNumber, which hands it back to parseString when no digit
      // follows, so "-abc" is still read as a word.
      case '-':
        return parseNumber();
      case '\'':
        return parseQuotedString('\'', SubType.SINGLE_QUOTED);
      case '"':
        return parseQuotedString('"', SubType.DOUBLE_QUOTED);
      case ',':
        return parseBreakChar(TokenType.COMMA, ",");
      // '!' on its own is not a token type. Only "!=" yields NE; otherwise '!' alone is returned
      // as a STRING token.
      case '!':
        ++pos;
        if (pos < end && source.charAt(pos) == '=') {
          ++pos;
          nextText = "!=";
          nextType = TokenType.NE;
          return pos;
        }
        // The '!' stays consumed and is returned as a one-character STRING token.
        nextText = "!";
        nextType = TokenType.STRING;
        nextSubType = SubType.NONE;
        return pos;
      case '~':
        return parseBreakChar(TokenType.TILDA, "~");
      case '^':
        return parseBreakChar(TokenType.CARET, "^");
      case '\uff1a': // Full width colon.
        return parseBreakChar(TokenType.COLON, "\uff1a");
      case ':':
        return parseBreakChar(TokenType.COLON, ":");
      case '/':
        return parseBreakChar(TokenType.SLASH, "/");
      case '@':
        return parseBreakChar(TokenType.AT, "@");
      case '(':
        return parseBreakChar(TokenType.LPAREN, "(");
      case ')':
        return parseBreakChar(TokenType.RPAREN, ")");
      case '[':
        return parseBreakChar(TokenType.LSQUARE, "[");
      case ']':
        return parseBreakChar(TokenType.RSQUARE, "]");
      case '{':
        return parseBreakChar(TokenType.LCURLY, "{");
      case '}':
        return parseBreakChar(TokenType.RCURLY, "}");
      case ';':
        return parseBreakChar(TokenType.SEMICOLON, ";");
      case '=':
        return parseBreakChar(TokenType.EQ, "=");
      // '<' and '>' are always tokens, whatever the flags: "<=" gives LE, "<>" gives NE, and
      // anything else gives LT (or GT for '>').
      case '<':
        ++pos;
        if (pos < end) {
          switch (source.charAt(pos)) {
          case '=':
            nextType = TokenType.LE;
            nextText = "<=";
            ++pos;
            return pos;
          case '>':
            nextType = TokenType.NE;
            nextText = "<>";
            ++pos;
            return pos;
          default:
            nextType = TokenType.LT;
            nextText = "<";
            return pos;
          }
        } else {
          nextType = TokenType.LT;
          nextText = "<";
          return pos;
        }
      case '>':
        ++pos;
        if (pos < end && source.charAt(pos) == '=') {
          nextType = TokenType.GE;
          nextText = ">=";
          ++pos;
          return pos;
        } else {
          nextType = TokenType.GT;
          nextText = ">";
          return pos;
        }
      case '$':
        return parseVariable();
      // These four whitespace characters are skipped here. Other Unicode whitespace is skipped in
      // the default case.
      case ' ':
      case '\t':
      case '\r':
      case '\n':
        ++pos;
        break;
      default:
        if (Character.isWhitespace(c)) {
          ++pos;
          break;
        }
        return parseString();
      }
    }
    // At the end of input the lookahead becomes EOS with empty text. Every later parseNext keeps
    // it EOS.
    nextText = "";
    nextType = TokenType.EOS;
    return end;
  }

  public static StringParser valueOf(String value) {
    return StringParserFactory.DEFAULT_INSTANCE.getParser(value);
  }

  public static StringParser valueOf(String value, MessageMetadata metas) {
    return StringParserFactory.DEFAULT_INSTANCE.getParser(value, metas);
  }

  public static StringParser valueOf(String value, CgiRequest cgi) {
    return StringParserFactory.DEFAULT_INSTANCE.getParser(value, cgi);
  }

  /**
   * Converts a BINARY token such as "0x0A1B" to bytes by skipping the "0x" prefix; the token
   * always has an even nibble count, so a length of 6 gives (6 - 1) / 2 = 2 bytes, read from
   * offsets 2-3 and 4-5.
   */
  private static byte[] parseBinary(String value) {
    // This assumes the text starts with "0x".
    byte[] data = new byte[(value.length() - 1) / 2];
    for (int i = 0; i < data.length; ++i) {
      char a = value.charAt(i * 2 + 2);
      char b = value.charAt(i * 2 + 3);
      data[i] = (byte) ((Character.digit(a, 16) << 4) | Character.digit(b, 16));
    }
    return data;
  }
}
