/*
 * Holds exactly one subquery in a single field that both setters guard against null. children(),
 * rewriting, equality, hashing, cloning and the "NOT" text all work from that one field, so each
 * of them sees the same single child.
 */
package com.bradato.sdk.search.query;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Matches what its subquery does not match: "NOT(a)".
 */
public class BooleanNotQuery extends Query {
  private static final long serialVersionUID = 1L;

  /**
   * This is null only after the no-argument constructor. Both setters refuse null, so once it is
   * set it stays non-null.
   */
  private Query query;

  public BooleanNotQuery() {
  }

  /**
   * @throws IllegalArgumentException if the query is null
   */
  public BooleanNotQuery(Query query) {
    setQuery(query);
  }

  /**
   * @throws IllegalArgumentException if the term is null
   */
  public BooleanNotQuery(String term) {
    setQuery(term);
  }

  public Query getQuery() {
    return query;
  }

  /**
   * @throws IllegalArgumentException if the query is null
   */
  public void setQuery(Query value) {
    if (value == null) {
      throw new IllegalArgumentException("Cannot add null query");
    }
    query = value;
  }

  /**
   * @throws IllegalArgumentException if the term is null
   */
  public void setQuery(String term) {
    if (term == null) {
      throw new IllegalArgumentException("Cannot add null term");
    }
    // A bare term is wrapped in a PhraseQuery, so the stored child is always a Query whichever
    // setter was used.
    query = new PhraseQuery(term);
  }

  @Override
  protected List<Query> children() {
    // This gives an empty list when the subquery is unset, so toString then hands appendCall no
    // arguments and rewriting has nothing to visit.
    return query != null ? Collections.singletonList(query) : Collections.emptyList();
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    if (query != null) {
      query = handler.handleQuery(query);
    }
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    return super.equals(other, globals, ignore) && equals(query, ((BooleanNotQuery) other).query, globals, ignore);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + (query != null ? query.hashCode() : 0);
  }

  @Override
  public BooleanNotQuery clone() {
    BooleanNotQuery clone = (BooleanNotQuery) super.clone();
    // The subquery is cloned too, so changing the clone's subquery leaves this query's untouched.
    clone.query = query != null ? query.clone() : null;
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    appendCall(buffer, compact, "NOT", children());
  }
}
