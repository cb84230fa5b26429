package com.bradato.sdk.search.query;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * Matches what all of its subqueries match: "AND(a, b)".
 */
@XmlType
public class BooleanAndQuery extends AbstractBooleanQuery {
  private static final long serialVersionUID = 1L;

  public BooleanAndQuery() {
  }

  public BooleanAndQuery(Query a, Query b) {
    super(a, b);
  }

  public BooleanAndQuery(Query... clauses) {
    super(clauses);
  }

  public BooleanAndQuery(List<? extends Query> clauses) {
    super(clauses);
  }

  public BooleanAndQuery(String... terms) {
    super(terms);
  }

  /** Adds the subqueries and returns this query. */
  public BooleanAndQuery append(Query... values) {
    // Returns this query so calls can chain, as in new BooleanAndQuery(a).append(b).append("c").
    add(values);
    return this;
  }

  /** Adds a term query for each term and returns this query. */
  public BooleanAndQuery append(String... terms) {
    add(terms);
    return this;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    // clauses is the subquery list of the base class.
    appendCall(buffer, compact, "AND", clauses);
  }

  @Override
  public BooleanAndQuery clone() {
    // This only narrows the return type. The copying happens in super.clone.
    return (BooleanAndQuery) super.clone();
  }
}
