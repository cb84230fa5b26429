/*
 * Stateless expression with no children and type LONG; it is marked constant and prints as
 * NUMDOCS().
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;

/**
 * NumDocs returns the number of documents in the index.
 */
public final class NumDocs extends FieldExpression {

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.LONG;
  }

  @Override
  protected void toString(StringBuilder buffer, StringMode mode) {
    buffer.append("NUMDOCS()");
  }

  @Override
  public boolean equals(Object other) {
    // Having no state, every NumDocs instance equals every other.
    return other instanceof NumDocs;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
