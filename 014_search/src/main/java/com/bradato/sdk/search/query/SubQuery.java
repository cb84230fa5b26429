/*
 * Wraps one optional inner query. children() returns that query, so tree walks, rewriting and
 * pretty printing reach it through the base class. Equality, hashing and cloning extend to the
 * inner query, and the clone copies it deeply.
 */
package com.bradato.sdk.search.query;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A query run on its own, whose results the enclosing query takes as they are:
 * "SUBQUERY(a)".
 */
public class SubQuery extends Query {
  private static final long serialVersionUID = 1L;

  private Query query;

  public SubQuery() {
  }

  public SubQuery(Query query) {
    this.query = query;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    query = value;
  }

  @Override
  protected List<Query> children() {
    return query != null ? Collections.singletonList(query) : Collections.emptyList();
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    if (query != null) {
      // The handler's result replaces the inner query. A null result drops it, after which
      // children() is empty and the text is "SUBQUERY()" plus any parameters.
      query = handler.handleQuery(query);
    }
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    // The static equals accepts null on either side; the cast is reached only after super.equals
    // has matched the classes.
    return super.equals(other, globals, ignore) && equals(query, ((SubQuery) other).query, globals, ignore);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + (query != null ? query.hashCode() : 0);
  }

  @Override
  public SubQuery clone() {
    SubQuery clone = (SubQuery) super.clone();
    clone.query = query != null ? query.clone() : null;
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    // children() leaves out a missing query, so appendCall prints no "FALSE()" argument here.
    appendCall(buffer, compact, "SUBQUERY", children());
  }
}
