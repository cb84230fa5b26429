/*
 * Stateless expression with no children and type INTEGER; it is not marked constant and prints as
 * PartitionId().
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;

/**
 * Returns the partition ID for the document.
 * 
 * @see FieldExpression
 *
 */
public final class PartitionId extends FieldExpression {

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.INTEGER;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  protected void toString(StringBuilder buffer, StringMode mode) {
    buffer.append("PartitionId()");
  }

  @Override
  public boolean equals(Object other) {
    // Having no fields, any two PartitionId instances are equal, and hashCode just defers to the
    // superclass.
    return other instanceof PartitionId;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
