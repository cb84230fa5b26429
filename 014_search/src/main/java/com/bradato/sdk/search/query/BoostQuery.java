/*
 * Holds a main query, a list of boost queries and a list of score functions, and writes them out
 * as one "BOOST(...)" call. The main query and the boosts are the children that handlers rewrite
 * and that equality and hashing walk, with the main query always first. The functions sit beside
 * them: they are compared with their own equals and are copied on clone, but never rewritten. Only
 * "method" gets special parameter handling; every other name goes to the inherited parameter
 * store.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ModelStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The results of a query, with the scores raised for those that also match boost queries and by
 * the values of score functions: "BOOST(query,boost,FUNCTION("expression"))". The parameter
 * "method" says whether boosts add to the score ("sum") or multiply it ("product").
 */
public class BoostQuery extends Query {
  private static final long serialVersionUID = 1L;

  private Query query;
  /**
   * getBoostQueries returns this list itself, so adding to it changes the query. setBoostQuery
   * replaces it with a copy and turns a null list into an empty one.
   */
  private List<Query> boostQueries = new ArrayList<>();
  private List<FieldExpression> functions = new ArrayList<>();

  public BoostQuery() {
  }

  public BoostQuery(Query query) {
    this.query = query;
  }

  public BoostQuery(Query query, Query boost) {
    this.query = query;
    boostQueries.add(boost);
  }

  public BoostQuery(Query query, FieldExpression function) {
    this.query = query;
    functions.add(function);
  }

  public BoostQuery(Query query, Query boost, FieldExpression function) {
    this(query, boost);
    functions.add(function);
  }

  public BoostQuery(Query query, List<FieldExpression> functions) {
    this.query = query;
    if (functions != null) {
      this.functions.addAll(functions);
    }
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    query = value;
  }

  public List<Query> getBoostQueries() {
    return boostQueries;
  }

  public void setBoostQuery(List<Query> values) {
    boostQueries = values != null ? new ArrayList<>(values) : new ArrayList<>();
  }

  public void addBoostQuery(Query value) {
    boostQueries.add(value);
  }

  public List<FieldExpression> getFunctions() {
    return functions;
  }

  public void addFunction(FieldExpression value) {
    functions.add(value);
  }

  @Override
  public void setParameter(String name, Object value) {
    if ("method".equalsIgnoreCase(name)) {
      // The value is checked against the two names "sum" and "product" by the inherited enum
      // helper rather than being stored raw.
      setEnumParameter("method", value, "sum", "product");
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  protected List<Query> children() {
    // The list is sized for the main query plus every boost. The main query is added even when
    // null, so index 0 always holds it and the boosts start at index 1.
    List<Query> children = new ArrayList<>(boostQueries.size() + 1);
    children.add(query);
    children.addAll(boostQueries);
    return children;
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    // A null main query stays null rather than being handed to the handler.
    query = query != null ? handler.handleQuery(query) : null;
    rewriteEach(boostQueries, handler, Query.class);
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    BoostQuery o = (BoostQuery) other;
    // Functions are compared with plain List.equals, outside the globals and ignore rules used for
    // the queries.
    return equals(query, o.query, globals, ignore) && equals(boostQueries, o.boostQueries, globals, ignore)
        && functions.equals(o.functions);
  }

  @Override
  public int hashCode() {
    return (super.hashCode() * 31 + children().hashCode()) * 31 + functions.hashCode();
  }

  @Override
  public BoostQuery clone() {
    BoostQuery clone = (BoostQuery) super.clone();
    clone.query = query != null ? query.clone() : null;
    // Every boost and function is cloned one by one, so the copy shares no mutable part with this
    // query.
    clone.boostQueries = new ArrayList<>(boostQueries.size());
    for (Query boost : boostQueries) {
      clone.boostQueries.add(boost.clone());
    }
    clone.functions = new ArrayList<>(functions.size());
    for (FieldExpression function : functions) {
      clone.functions.add(function.clone());
    }
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    buffer.append("BOOST(");
    if (query != null) {
      query.toString(buffer, compact);
    } else {
      // A missing main query is written as FALSE(), which keeps the boosts in their argument
      // positions.
      buffer.append("FALSE()");
    }
    for (Query boost : boostQueries) {
      buffer.append(',');
      boost.toString(buffer, compact);
    }
    // Each function is written as its quoted text inside FUNCTION. For example, query q, one boost
    // b and one function f give BOOST(q,b,FUNCTION(<f quoted>)), followed by any parameters.
    for (FieldExpression function : functions) {
      buffer.append(",FUNCTION(");
      ModelStringUtils.quote(buffer, function.toString());
      buffer.append(')');
    }
    appendParameters(buffer, compact);
    buffer.append(')');
  }
}
