/*
 * Base of the join clauses: it holds the one joined query, and each subclass supplies the mode
 * that names the clause. That query is the clause's only child, so rewriting, equality, hashing,
 * cloning and printing all go through it.
 */
package com.bradato.sdk.search.query;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A clause of a join: the query whose documents are joined to the root documents, written as
 * "MODE(query, parameters)".
 */
public abstract class AbstractJoinClause extends Query {
  private static final long serialVersionUID = 1L;

  private Query query;

  protected AbstractJoinClause() {
  }

  protected AbstractJoinClause(Query query) {
    this.query = query;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    query = value;
  }

  public abstract JoinMode getMode();

  @Override
  protected List<Query> children() {
    // A null query gives an empty list, not a list holding null.
    return query != null ? Collections.singletonList(query) : Collections.emptyList();
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    // The handler's result replaces the held query; a null query stays null and the handler is not
    // called.
    query = query != null ? handler.handleQuery(query) : null;
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    return super.equals(other, globals, ignore) && equals(query, ((AbstractJoinClause) other).query, globals, ignore);
  }

  @Override
  public int hashCode() {
    // The query's hash counts as 0 when there is no query.
    return super.hashCode() * 31 + (query != null ? query.hashCode() : 0);
  }

  @Override
  public AbstractJoinClause clone() {
    AbstractJoinClause clone = (AbstractJoinClause) super.clone();
    // The query tree is copied, so changes made through the copy do not reach this clause.
    clone.query = query != null ? query.clone() : null;
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    // The mode's enum constant name is used as the call name.
    appendCall(buffer, compact, getMode().name(), children());
  }
}
