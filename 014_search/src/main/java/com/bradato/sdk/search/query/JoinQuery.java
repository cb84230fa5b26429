package com.bradato.sdk.search.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The results of a root query joined with the documents of its clauses:
 * "JOIN(query, INNER(clause, on=key), OUTER(clause, on=key))". Keys and locality belong to each
 * clause; "minimum" and "score.explain" to the join.
 */
public class JoinQuery extends Query {
  private static final long serialVersionUID = 1L;

  /**
   * Null only after the no-argument constructor or setQuery(null); a null query prints as FALSE().
   */
  private Query query;
  private List<JoinClause> clauses = new ArrayList<>();

  public JoinQuery() {
  }

  /**
   * @throws IllegalArgumentException if the query is null
   */
  public JoinQuery(Query query) {
    if (query == null) {
      throw new IllegalArgumentException("Cannot join a null query");
    }
    this.query = query;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    query = value;
  }

  /**
   * This is the live list; adding through it skips the null check in add.
   */
  public List<JoinClause> getClauses() {
    return clauses;
  }

  /**
   * @throws IllegalArgumentException if the clause is null
   */
  public void add(JoinClause clause) {
    if (clause == null) {
      throw new IllegalArgumentException("Cannot add null join clause");
    }
    clauses.add(clause);
  }

  public JoinClause addInnerJoin(Query query) {
    return addInnerJoin(query, null, null);
  }

  public JoinClause addInnerJoin(Query query, String primaryKey, String foreignKey) {
    JoinClause clause = new JoinClause(query, JoinMode.INNER, primaryKey, foreignKey);
    add(clause);
    return clause;
  }

  public JoinClause addOuterJoin(Query query) {
    return addOuterJoin(query, null, null);
  }

  public JoinClause addOuterJoin(Query query, String primaryKey, String foreignKey) {
    JoinClause clause = new JoinClause(query, JoinMode.OUTER, primaryKey, foreignKey);
    add(clause);
    return clause;
  }

  /**
   * @throws IllegalArgumentException for "on" and "local", which are set on each clause
   */
  @Override
  public void setParameter(String name, Object value) {
    if ("on".equalsIgnoreCase(name) || "local".equalsIgnoreCase(name)) {
      // Keys and locality belong to each JoinClause, so setting them on the join throws instead of
      // being ignored.
      throw new IllegalArgumentException(String.format("'%s' parameter must be specified per clause", name));
    } else if ("minimum".equalsIgnoreCase(name)) {
      // "minimum" must be an integer of 0 or more, and "score.explain" must parse as a boolean.
      setUnsignedParameter("minimum", value);
    } else if ("score.explain".equalsIgnoreCase(name)) {
      setBooleanParameter("score.explain", value);
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  protected List<Query> children() {
    // The root query comes first, then the clauses in the order they were added.
    List<Query> children = new ArrayList<>(clauses.size() + 1);
    children.add(query);
    children.addAll(clauses);
    return children;
  }

  /** A clause that the handler turns into something other than a join clause is dropped. */
  @Override
  public void rewriteChildren(QueryHandler handler) {
    query = query != null ? handler.handleQuery(query) : null;
    rewriteEach(clauses, handler, JoinClause.class);
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    JoinQuery o = (JoinQuery) other;
    return equals(query, o.query, globals, ignore) && equals(clauses, o.clauses, globals, ignore);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + children().hashCode();
  }

  @Override
  public JoinQuery clone() {
    JoinQuery clone = (JoinQuery) super.clone();
    // Each clause is cloned so the copy's tree can change on its own.
    clone.query = query != null ? query.clone() : null;
    clone.clauses = new ArrayList<>(clauses.size());
    for (JoinClause clause : clauses) {
      clone.clauses.add(clause.clone());
    }
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    // The clauses print after the query, each in its own form.
    appendCall(buffer, compact, "JOIN", children());
  }
}
