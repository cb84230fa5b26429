/*
 * Models a join of one root query with a list of clauses, plus an optional FROM query and a join
 * key. children() lines up the root, then FROM when set, then the clauses, and that list drives
 * hashing; rewriting and cloning handle the same parts field by field. The nested Clause keeps its
 * mode, facet flag, rollup limit and foreign key in fields and pulls the matching parameters out
 * of the inherited store, so its appendParameters writes them from the fields. addClause returns
 * the new clause so callers can set its options afterwards.
 */
package com.bradato.sdk.search.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A join of the results of a query with documents of its clauses, all joined on one key:
 * "COMPOSITEJOIN(query, FROM(documents), INNER(clause, on=foreignKey), on=key)". FROM gives the
 * documents to join from, if not the query's.
 */
public class CompositeJoinQuery extends Query {
  private static final long serialVersionUID = 1L;

  private Query query;
  private Query from;
  private String on;
  /**
   * getClauses returns this list itself, so callers can add or remove clauses directly.
   */
  private List<Clause> clauses = new ArrayList<>();

  public CompositeJoinQuery() {
  }

  public CompositeJoinQuery(Query query) {
    this(query, null, null);
  }

  public CompositeJoinQuery(Query query, Query from, String on) {
    this.query = query;
    this.from = from;
    this.on = on;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    query = value;
  }

  public Query getFrom() {
    return from;
  }

  public void setFrom(Query value) {
    from = value;
  }

  public String getOn() {
    return on;
  }

  public void setOn(String value) {
    on = value;
  }

  public List<Clause> getClauses() {
    return clauses;
  }

  /** Adds a clause joining the documents of the query, and returns it. */
  public Clause addClause(JoinMode mode, Query query) {
    // A clause built here keeps the defaults: counted in facets, rollup limit 0 and no foreign
    // key. These stay until the caller changes them on the returned clause.
    Clause clause = new Clause(mode, query);
    clauses.add(clause);
    return clause;
  }

  @Override
  public void setParameter(String name, Object value) {
    if ("on".equalsIgnoreCase(name)) {
      // A null value clears the key; any other value is stored as its string, so on=5 becomes "5".
      on = value != null ? value.toString() : null;
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  protected List<Query> children() {
    // The capacity covers the root, the optional FROM and each clause. FROM is added only when
    // set, so the first clause sits at index 1 or 2.
    List<Query> children = new ArrayList<>(clauses.size() + 2);
    children.add(query);
    if (from != null) {
      children.add(from);
    }
    children.addAll(clauses);
    return children;
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    query = query != null ? handler.handleQuery(query) : null;
    // Null parts are skipped rather than passed to the handler.
    from = from != null ? handler.handleQuery(from) : null;
    // The Clause class token ties the rewritten entries to the type this list holds.
    rewriteEach(clauses, handler, Clause.class);
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    CompositeJoinQuery o = (CompositeJoinQuery) other;
    // The key is compared as a plain string. hashCode leaves the key out and hashes only the
    // children, so equal queries still get equal hashes.
    return equals(query, o.query, globals, ignore) && equals(from, o.from, globals, ignore) && Objects.equals(on, o.on)
        && equals(clauses, o.clauses, globals, ignore);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + children().hashCode();
  }

  @Override
  public CompositeJoinQuery clone() {
    CompositeJoinQuery clone = (CompositeJoinQuery) super.clone();
    clone.query = query != null ? query.clone() : null;
    clone.from = from != null ? from.clone() : null;
    clone.clauses = new ArrayList<>(clauses.size());
    for (Clause clause : clauses) {
      clone.clauses.add(clause.clone());
    }
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    buffer.append("COMPOSITEJOIN(");
    if (query != null) {
      query.toString(buffer, compact);
    } else {
      // A missing root is written as FALSE(), so the arguments after it keep their order.
      buffer.append("FALSE()");
    }
    if (from != null) {
      buffer.append(", FROM(");
      from.toString(buffer, compact);
      buffer.append(')');
    }
    for (Clause clause : clauses) {
      buffer.append(", ");
      clause.toString(buffer, compact);
    }
    // The key comes after FROM and every clause. For example, root r, FROM f, one clause c and key
    // "id" give COMPOSITEJOIN(r, FROM(f), c, on=<id as appendValue writes it>), then any other
    // parameters.
    if (on != null) {
      buffer.append(", on=");
      appendValue(buffer, on);
    }
    appendParameters(buffer, compact);
    buffer.append(')');
  }

  /**
   * A clause of a composite join: its documents join on their foreign key ("on"), count toward
   * facets unless "facet=false", and at most "rollup" of them are kept per root document.
   */
  public static class Clause extends AbstractJoinClause {
    private static final long serialVersionUID = 1L;

    /**
     * The defaults are INNER mode, counted in facets, rollup limit 0 (which appendParameters
     * treats as unset) and no foreign key.
     */
    private JoinMode mode = JoinMode.INNER;
    private boolean facet = true;
    private int rollupLimit = 0;
    private String foreignKey;

    public Clause() {
    }

    public Clause(JoinMode mode, Query query) {
      super(query);
      this.mode = mode;
    }

    @Override
    public JoinMode getMode() {
      return mode;
    }

    public void setMode(JoinMode value) {
      mode = value;
    }

    public boolean isFacet() {
      return facet;
    }

    public void setFacet(boolean value) {
      facet = value;
    }

    public int getRollupLimit() {
      return rollupLimit;
    }

    public void setRollupLimit(int value) {
      rollupLimit = value;
    }

    public String getForeignKey() {
      return foreignKey;
    }

    public void setForeignKey(String value) {
      foreignKey = value;
    }

    @Override
    public void setParameter(String name, Object value) {
      if ("facet".equalsIgnoreCase(name)) {
        // The inherited helper converts and checks the value. removeParameter then moves it out of
        // the store into the field, so the value lives only in the field that appendParameters
        // writes.
        setBooleanParameter("facet", value);
        facet = (Boolean) removeParameter("facet");
      } else if ("rollup".equalsIgnoreCase(name)) {
        // The limit follows the same pattern: the unsigned helper checks it, then it moves from
        // the parameter store into rollupLimit.
        setUnsignedParameter("rollup", value);
        rollupLimit = (Integer) removeParameter("rollup");
      } else if ("on".equalsIgnoreCase(name)) {
        // On a clause, "on" names its foreign key; a null value clears it.
        foreignKey = value != null ? value.toString() : null;
      } else {
        super.setParameter(name, value);
      }
    }

    @Override
    protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
      if (!super.equals(other, globals, ignore)) {
        return false;
      }
      Clause o = (Clause) other;
      return mode == o.mode && facet == o.facet && rollupLimit == o.rollupLimit && Objects.equals(foreignKey, o.foreignKey);
    }

    @Override
    public Clause clone() {
      return (Clause) super.clone();
    }

    @Override
    protected void appendParameters(StringBuilder buffer, boolean compact) {
      // Only values that differ from the defaults are written. For example, facet off with rollup
      // 3 appends ", facet=false, rollup=3" before the inherited parameters.
      if (!facet) {
        buffer.append(", facet=false");
      }
      if (rollupLimit != 0) {
        buffer.append(", rollup=").append(rollupLimit);
      }
      if (foreignKey != null) {
        buffer.append(", on=");
        appendValue(buffer, foreignKey);
      }
      super.appendParameters(buffer, compact);
    }
  }
}
