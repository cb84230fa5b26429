/*
 * Holds query text in another query language, together with that language's name, and prints both
 * as a QUERY call. The language lives in its own field. Setting the "qlang" parameter writes that
 * field instead of the parameter map. Equality compares the text and the language in addition to
 * the base boost and parameters.
 */
package com.bradato.sdk.search.query;

import com.bradato.util.ModelStringUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Query text of a query language, kept as text until a parser of that language reads it:
 * "QUERY("text", qlang=simple)".
 */
public class QueryString extends Query {
  private static final long serialVersionUID = 1L;

  private String queryString;
  private String queryLanguage;

  public QueryString() {
  }

  public QueryString(String queryString) {
    this.queryString = queryString;
  }

  public QueryString(String queryString, String queryLanguage) {
    this.queryString = queryString;
    this.queryLanguage = queryLanguage;
  }

  public String getQueryString() {
    return queryString;
  }

  public void setQueryString(String value) {
    queryString = value;
  }

  public String getQueryLanguage() {
    return queryLanguage;
  }

  public void setQueryLanguage(String value) {
    queryLanguage = value;
  }

  @Override
  public void setParameter(String name, Object value) {
    if ("qlang".equalsIgnoreCase(name)) {
      // A non-string value is kept by its toString, and null clears the language; this path does
      // not touch the parameter map.
      queryLanguage = value != null ? value.toString() : null;
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    QueryString o = (QueryString) other;
    return Objects.equals(queryString, o.queryString) && Objects.equals(queryLanguage, o.queryLanguage);
  }

  @Override
  public int hashCode() {
    // The language is left out of the hash. Equal queries share their text, so they still hash
    // alike.
    return super.hashCode() * 31 + Objects.hashCode(queryString);
  }

  @Override
  public QueryString clone() {
    return (QueryString) super.clone();
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    buffer.append("QUERY(");
    // The language is written only after the text. With no text, the parameters follow "QUERY("
    // without a leading comma, as in "QUERY(boost=200)".
    if (queryString != null) {
      ModelStringUtils.quote(buffer, queryString);
      if (queryLanguage != null) {
        buffer.append(", qlang=");
        appendValue(buffer, queryLanguage);
      }
      appendParameters(buffer, compact);
    } else {
      addParameters(buffer, compact);
    }
    buffer.append(')');
  }
}
