package com.bradato.util.query;

import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryHandler;

import java.util.Objects;

/**
 * Selects the queries of a tree whose parameter has a given value, for
 * {@link Query#getNodes(QueryHandler)} and {@link Query#getFirstNode(QueryHandler)}. Values are
 * compared by their text, so the selector "2" matches a parameter set to the number 2.
 */
public class QueryParameterSelector implements QueryHandler {
  private final String name;
  private final String value;

  /**
   * @param name the parameter's name
   * @param value the text of the value to select; null selects the queries without the parameter
   */
  public QueryParameterSelector(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * @return the query when its parameter has the value, otherwise null
   */
  @Override
  public Query handleQuery(Query query) {
    Object parameter = query.getParameter(name);
    // Comparing text lets the selector "2" match both a Long 2 and a String "2"; a null value
    // matches only a query without the parameter.
    return Objects.equals(value, parameter != null ? parameter.toString() : null) ? query : null;
  }
}
