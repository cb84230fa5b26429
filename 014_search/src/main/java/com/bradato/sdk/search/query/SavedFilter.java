/*
 * Refers to a filter stored elsewhere by its URI and an optional version UUID, and prints them as
 * a SAVEDFILTER call. The UUID is held in a field. A "uuid" parameter is routed there, so it is
 * printed once, quoted, right after the URI. Equality compares both URI and UUID in addition to
 * the base boost and parameters.
 */
package com.bradato.sdk.search.query;

import com.bradato.util.ModelStringUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A filter kept elsewhere, named by its URI and, optionally, the UUID of its version:
 * "SAVEDFILTER("uri", uuid="...")".
 */
public class SavedFilter extends Query {
  private static final long serialVersionUID = 1L;

  private String uri;
  private String uuid;

  public SavedFilter() {
  }

  public SavedFilter(String uri) {
    this.uri = uri;
  }

  public SavedFilter(String uri, String uuid) {
    this.uri = uri;
    this.uuid = uuid;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String value) {
    uri = value;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String value) {
    uuid = value;
  }

  @Override
  public void setParameter(String name, Object value) {
    if ("uuid".equalsIgnoreCase(name)) {
      uuid = value != null ? value.toString() : null;
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    SavedFilter o = (SavedFilter) other;
    return Objects.equals(uri, o.uri) && Objects.equals(uuid, o.uuid);
  }

  @Override
  public int hashCode() {
    // Only the URI enters the hash; equal filters share their URI, so they still hash alike.
    return super.hashCode() * 31 + Objects.hashCode(uri);
  }

  @Override
  public SavedFilter clone() {
    return (SavedFilter) super.clone();
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    buffer.append("SAVEDFILTER(");
    // A missing URI prints as an empty quoted string, which keeps the call's first argument in
    // place. appendParameters can then always begin with ", ".
    ModelStringUtils.quote(buffer, uri != null ? uri : "");
    if (uuid != null) {
      buffer.append(", uuid=");
      ModelStringUtils.quote(buffer, uuid);
    }
    appendParameters(buffer, compact);
    buffer.append(')');
  }
}
