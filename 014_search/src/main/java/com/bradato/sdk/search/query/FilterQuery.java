/*
 * Pairs a scored query with a filter. Both are the children, in that order, that drive rewriting,
 * equality, hashing and the FILTER text, while optimize drops the wrapper when there is no filter.
 */
package com.bradato.sdk.search.query;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The results of a query that also match a filter, which does not change their scores:
 * "FILTER(query, filter)". Without a filter it is its query.
 */
public class FilterQuery extends Query {
  private static final long serialVersionUID = 1L;

  private Query query;
  private Query filter;

  public FilterQuery() {
  }

  public FilterQuery(Query query, Query filter) {
    this.query = query;
    this.filter = filter;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    query = value;
  }

  public Query getFilter() {
    return filter;
  }

  public void setFilter(Query value) {
    filter = value;
  }

  @Override
  public Query optimize() {
    // With no filter the result is the query itself, so a FilterQuery holding q and a null filter
    // optimizes to q. If the query is also null, the result is null.
    return filter == null ? query : this;
  }

  @Override
  protected List<Query> children() {
    // Arrays.asList accepts nulls, so both slots are always present and the list hash still works
    // when either part is unset.
    return Arrays.asList(query, filter);
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    query = query != null ? handler.handleQuery(query) : null;
    // Null parts are skipped rather than handed to the handler.
    filter = filter != null ? handler.handleQuery(filter) : null;
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    FilterQuery o = (FilterQuery) other;
    return equals(query, o.query, globals, ignore) && equals(filter, o.filter, globals, ignore);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + children().hashCode();
  }

  @Override
  public FilterQuery clone() {
    FilterQuery clone = (FilterQuery) super.clone();
    clone.query = query != null ? query.clone() : null;
    // Both parts are cloned, so the copy shares neither of them with this query.
    clone.filter = filter != null ? filter.clone() : null;
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    appendCall(buffer, compact, "FILTER", children());
  }
}
