/*
 * Limits a query's results to those a principal may see, using three subqueries: the query
 * searched, the one finding access control lists and the one finding the principal's groups. The
 * four field names are kept in this class and can be set directly or through setParameter. method
 * and recursive are passed to setEnumParameter and setBooleanParameter instead. The children keep
 * the fixed order query, acls, principal for rewriting, hashing and printing, and printing puts
 * the set field names before the other parameters.
 */
package com.bradato.sdk.search.query;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The results of a query that a principal may see: "ACL(query, acls, principal, on=id, acl=field,
 * allow=field, deny=field)". The acls query finds the access control lists, the principal query
 * the principal's groups; "on" names the field that links documents to their lists, "acl",
 * "allow" and "deny" the fields of the lists. "method" is "intersect" or "subset", "recursive"
 * whether groups of groups count.
 */
public class AccessControlQuery extends Query {
  private static final long serialVersionUID = 1L;

  private Query query;
  private Query acls;
  private Query principal;
  private String idField;
  private String aclField;
  private String allowField;
  private String denyField;

  public AccessControlQuery() {
  }

  public AccessControlQuery(Query query, Query principal) {
    // The two-argument form leaves the acls query null.
    this(query, null, principal);
  }

  public AccessControlQuery(Query query, Query acls, Query principal) {
    this.query = query;
    this.acls = acls;
    this.principal = principal;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    query = value;
  }

  public Query getAcls() {
    return acls;
  }

  public void setAcls(Query value) {
    acls = value;
  }

  public Query getPrincipal() {
    return principal;
  }

  public void setPrincipal(Query value) {
    principal = value;
  }

  public String getIdField() {
    return idField;
  }

  public void setIdField(String value) {
    idField = value;
  }

  public String getAclField() {
    return aclField;
  }

  public void setAclField(String value) {
    aclField = value;
  }

  public String getAllowField() {
    return allowField;
  }

  public void setAllowField(String value) {
    allowField = value;
  }

  public String getDenyField() {
    return denyField;
  }

  public void setDenyField(String value) {
    denyField = value;
  }

  @Override
  public void setParameter(String name, Object value) {
    // Field parameters keep the value's text, so a null value clears the field.
    String text = value != null ? value.toString() : null;
    if ("on".equalsIgnoreCase(name)) {
      idField = text;
    } else if ("acl".equalsIgnoreCase(name)) {
      aclField = text;
    } else if ("allow".equalsIgnoreCase(name)) {
      allowField = text;
    } else if ("deny".equalsIgnoreCase(name)) {
      denyField = text;
    } else if ("method".equalsIgnoreCase(name)) {
      // Only intersect and subset are offered as method values.
      setEnumParameter("method", value, "intersect", "subset");
    } else if ("recursive".equalsIgnoreCase(name)) {
      setBooleanParameter("recursive", value);
    } else {
      // Names not matched above, where case is ignored, go to the base class.
      super.setParameter(name, value);
    }
  }

  @Override
  protected List<Query> children() {
    // Arrays.asList keeps null entries, so each subquery holds its position: with no acls query
    // the list is [query, null, principal].
    return Arrays.asList(query, acls, principal);
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    // Each present child is passed to the handler, and the handler's result replaces it.
    query = query != null ? handler.handleQuery(query) : null;
    acls = acls != null ? handler.handleQuery(acls) : null;
    principal = principal != null ? handler.handleQuery(principal) : null;
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    AccessControlQuery o = (AccessControlQuery) other;
    // The subqueries are compared with the globals and ignore sets, and the field names by plain
    // equality.
    return equals(query, o.query, globals, ignore) && equals(acls, o.acls, globals, ignore)
        && equals(principal, o.principal, globals, ignore) && Objects.equals(idField, o.idField)
        && Objects.equals(aclField, o.aclField) && Objects.equals(allowField, o.allowField)
        && Objects.equals(denyField, o.denyField);
  }

  @Override
  public int hashCode() {
    // The list hash counts a null child as 0 at its position, so query and principal swapped hash
    // differently.
    return super.hashCode() * 31 + children().hashCode();
  }

  @Override
  public AccessControlQuery clone() {
    AccessControlQuery clone = (AccessControlQuery) super.clone();
    // Each subquery is cloned. The field names are strings and need no copy.
    clone.query = query != null ? query.clone() : null;
    clone.acls = acls != null ? acls.clone() : null;
    clone.principal = principal != null ? principal.clone() : null;
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    // Printed as an ACL call over the three children.
    appendCall(buffer, compact, "ACL", children());
  }

  /** The fields come before the other parameters. */
  @Override
  protected void appendParameters(StringBuilder buffer, boolean compact) {
    // Appended in the order on, acl, allow, deny.
    appendField(buffer, "on", idField);
    appendField(buffer, "acl", aclField);
    appendField(buffer, "allow", allowField);
    appendField(buffer, "deny", denyField);
    super.appendParameters(buffer, compact);
  }

  private static void appendField(StringBuilder buffer, String name, String field) {
    // An unset field is left out of the text rather than printed as null.
    if (field != null) {
      buffer.append(", ").append(name).append('=');
      appendValue(buffer, field);
    }
  }
}
