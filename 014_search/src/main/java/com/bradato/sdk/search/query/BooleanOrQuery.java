package com.bradato.sdk.search.query;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * Matches what any of its subqueries matches: "OR(a, b)".
 */
@XmlType
public class BooleanOrQuery extends AbstractBooleanQuery {
  private static final long serialVersionUID = 1L;

  public BooleanOrQuery() {
  }

  public BooleanOrQuery(Query a, Query b) {
    super(a, b);
  }

  public BooleanOrQuery(Query... clauses) {
    super(clauses);
  }

  public BooleanOrQuery(List<? extends Query> clauses) {
    super(clauses);
  }

  public BooleanOrQuery(String... terms) {
    super(terms);
  }

  /** Adds the subqueries and returns this query. */
  public BooleanOrQuery append(Query... values) {
    // Returns this query so calls can chain, as in new BooleanOrQuery(a).append(b).append("c").
    add(values);
    return this;
  }

  /** Adds a term query for each term and returns this query. */
  public BooleanOrQuery append(String... terms) {
    add(terms);
    return this;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    // clauses is the subquery list of the base class.
    appendCall(buffer, compact, "OR", clauses);
  }

  @Override
  public BooleanOrQuery clone() {
    // This only narrows the return type. The copying happens in super.clone.
    return (BooleanOrQuery) super.clone();
  }
}
