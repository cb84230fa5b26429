/*
 * Holds a start query and a pair of link field names, and writes itself as a GRAPH call. The two
 * fields are set directly or parsed together from the "on" parameter. appendParameters writes them
 * back in the same "from=to" form, while "depth" stays in the inherited parameter store. The start
 * query is the only child that handlers rewrite.
 */
package com.bradato.sdk.search.query;

import com.bradato.util.ModelStringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The documents reached from the results of a query by following links from one field to
 * another, to a "depth": "GRAPH(query, on="from=to")".
 */
public class GraphQuery extends Query {
  private static final long serialVersionUID = 1L;

  private Query query;
  private String fromField;
  private String toField;

  public GraphQuery() {
  }

  public GraphQuery(Query query, String fromField, String toField) {
    this.query = query;
    this.fromField = fromField;
    this.toField = toField;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    query = value;
  }

  public String getFromField() {
    return fromField;
  }

  public void setFromField(String value) {
    fromField = value;
  }

  public String getToField() {
    return toField;
  }

  public void setToField(String value) {
    toField = value;
  }

  /** "on" takes "from=to"; "depth" is a number of links, 0 or more. */
  @Override
  public void setParameter(String name, Object value) {
    if ("on".equalsIgnoreCase(name)) {
      // The value is split at the first "=" only, and both parts are trimmed. "parent=child" gives
      // from "parent" and to "child", "a=b=c" gives "a" and "b=c", and "id" with no "=" sets both
      // fields to "id".
      String[] fields = value.toString().split("=", 2);
      fromField = fields[0].trim();
      toField = fields.length > 1 ? fields[1].trim() : fromField;
    } else if ("depth".equalsIgnoreCase(name)) {
      // depth stays in the inherited parameter store and is written out by super.appendParameters.
      setUnsignedParameter("depth", value);
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  protected List<Query> children() {
    return query != null ? Collections.singletonList(query) : Collections.emptyList();
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    query = query != null ? handler.handleQuery(query) : null;
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    GraphQuery o = (GraphQuery) other;
    return equals(query, o.query, globals, ignore) && Objects.equals(fromField, o.fromField) && Objects.equals(toField, o.toField);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Objects.hash(query, fromField, toField);
  }

  @Override
  public GraphQuery clone() {
    GraphQuery clone = (GraphQuery) super.clone();
    // Only the query needs cloning; the field names are immutable strings.
    clone.query = query != null ? query.clone() : null;
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    appendCall(buffer, compact, "GRAPH", Collections.singletonList(query));
  }

  /** The fields come before the other parameters. */
  @Override
  protected void appendParameters(StringBuilder buffer, boolean compact) {
    if (fromField != null) {
      buffer.append(", on=");
      // The two names are joined and quoted as one value, so from "a" and to "b" come out as on=
      // followed by the quoted text a=b.
      ModelStringUtils.quote(buffer, fromField + "=" + toField);
    }
    super.appendParameters(buffer, compact);
  }
}
