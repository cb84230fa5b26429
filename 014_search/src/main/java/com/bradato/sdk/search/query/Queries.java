package com.bradato.sdk.search.query;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.parser.QueryParsers;

import java.text.ParseException;

/**
 * A utility class that provides basic functions for operating on queries.
 */

public final class Queries {
  // -------------------------------------------------------------------------
  // Class Members
  // -------------------------------------------------------------------------

  private static final QueryParsers PARSER = new QueryParsers();


  // -------------------------------------------------------------------------
  // Construction
  // -------------------------------------------------------------------------

  /**
   * Suppressed default constructor, ensuring non-instantiability.
   */
  private Queries ()
  {
  }


  // -------------------------------------------------------------------------
  // Public Methods
  // -------------------------------------------------------------------------

  /**
   * Converts the given query to a string without any optional limit or score blending clauses.  If <code>value</code> is
   * null, then null will be returned.
   *
   * @param value  the query to convert
   */
  public static final String toCompactString (Query value)
  {
    return value != null ? value.toString(true) : null;
  }


  /**
   * Parses the given query string.  The string's format must follow the suggested query syntax, and can possibly
   * include limit and score blending clauses.  If <code>value</code> is null or empty, then null will be returned.
   *
   * @param value  the string to parse;
   * @return a parsed Query instance, or null if <code>value</code> is null or empty
   * @throws IllegalArgumentException  if a parse error occurs;
   * the exception's message will contain information about the error's location
   *
   * @see #readQuery(StringParser)
   * @see Query
   */
  public static final Query parse (String value)
  {
    // An empty string is treated like null and never reaches the parser.
    return value != null && value.length() != 0 ? PARSER.parseQuery(value) : null;
  }


  /**
   * Parses a query from a StringParser.  The string's format must follow the suggested query syntax, and can possibly
   * include limit and score blending clauses.
   *
   * @param parser  the StringParser to read;
   * must not be null
   * @return a parsed Query instance
   * @throws IllegalArgumentException  if a parse error occurs;
   * the exception's message will contain information about the error's location
   *
   * @see Query
   */
  public static final Query readQuery (StringParser parser)
  {
    try {
      return PARSER.parseQuery(null, parser);
    }
    catch (final ParseException e) {
      // The parser's zero-based offset is shown one-based; an offset of 4 is reported as column 5.
      throw new IllegalArgumentException(String.format("Parse error at column %d: %s", e.getErrorOffset() + 1, e.getMessage()));
    }
  }


  /**
   * Parses an individual parsable element with the supported parser.
   *
   * @param parser the StringParser to read;
   * @return a parsed Phrase instance;
   * @throws IllegalArgumentException  if a parse error occurs;
   * the exception's message will contain information about the error's location
   */
  public static final Phrase readPhrase(StringParser parser)
  {
    try {
      return PARSER.parsePhrase(null, parser);
    }
    catch (final ParseException e) {
      // Same conversion as readQuery: the zero-based offset becomes a one-based column in the
      // message.
      throw new IllegalArgumentException(String.format("Parse error at column %d: %s", e.getErrorOffset() + 1, e.getMessage()));
    }
  }
}
