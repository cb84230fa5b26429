/*
 * Represents a reference to a search engine plugin by its name, along with the usual boost and
 * parameters, and prints it as "$name" with an optional bracketed list. Equality and hashing add
 * the name to what the base class compares. Cloning relies on the base copy of the parameter map.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.util.StringParser;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A query that a plugin of the search engine supplies: "$name" or "$name[param=value, ...]", where
 * "$name[1]" sets the parameter "index".
 */
public class QueryPlugin extends Query {
  private static final long serialVersionUID = 1L;

  private String name;

  public QueryPlugin() {
  }

  public QueryPlugin(String name) {
    setName(name);
  }

  public String getName() {
    return name;
  }

  /** An empty name is no name. */
  public void setName(String value) {
    name = value == null || value.isEmpty() ? null : value;
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    // super.equals has already required both objects to have the same class, so the cast runs only
    // when it cannot fail.
    return super.equals(other, globals, ignore) && Objects.equals(name, ((QueryPlugin) other).name);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 11 + Objects.hashCode(name);
  }

  @Override
  public QueryPlugin clone() {
    return (QueryPlugin) super.clone();
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    StringParser.encodeVariableName(buffer, name);
    Map<String, Object> parameters = getParameters();
    Object index = parameters.get("index");
    // The short form is used only when "index" is the sole parameter, is an Integer and the boost
    // is neutral; adding boost=200 or any other parameter switches to the long form.
    if (parameters.size() == 1 && index instanceof Integer && getBoost() == DEFAULT_BOOST) {
      buffer.append('[').append(index).append(']');
    } else if (containsParameters()) {
      buffer.append('[');
      String separator = "";
      for (Iterator<Map.Entry<String, Object>> iter = parameters(); iter.hasNext();) {
        Map.Entry<String, Object> entry = iter.next();
        buffer.append(separator);
        appendValue(buffer, entry.getKey());
        // A parameter whose value is Boolean.TRUE is written as its bare name, so {flag=true,
        // size=5} prints as "[flag, size=5]".
        if (!Boolean.TRUE.equals(entry.getValue())) {
          buffer.append('=');
          appendValue(buffer, entry.getValue());
        }
        separator = ", ";
      }
      // Here the boost goes after the parameters, whereas appendParameters puts it first.
      if (getBoost() != DEFAULT_BOOST) {
        buffer.append(separator).append("boost=").append(getBoost());
      }
      buffer.append(']');
    }
  }
}
