/*
 * Pairs an optional field name with a geometric shape, and prints "field:" followed by the shape's
 * own text. The query's parameters are placed inside the shape's closing parenthesis. Equality and
 * hashing cover both field and shape.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.geo.Shape;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The documents whose location in a field lies within a shape: "field:CIRCLE((x, y), radius)".
 */
public class ShapeQuery extends Query {
  private static final long serialVersionUID = 1L;

  private String field;
  private Shape shape;

  public ShapeQuery() {
  }

  public ShapeQuery(String field, Shape shape) {
    this.field = field;
    this.shape = shape;
  }

  public String getField() {
    return field;
  }

  public void setField(String value) {
    field = value;
  }

  public Shape getShape() {
    return shape;
  }

  public void setShape(Shape value) {
    shape = value;
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    ShapeQuery o = (ShapeQuery) other;
    return Objects.equals(field, o.field) && Objects.equals(shape, o.shape);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Objects.hash(field, shape);
  }

  @Override
  public ShapeQuery clone() {
    ShapeQuery clone = (ShapeQuery) super.clone();
    // The clone gets shape.clone(), so changes made through the clone's shape do not reach this
    // query's shape.
    clone.shape = shape != null ? shape.clone() : null;
    return clone;
  }

  /** The shape's text with the parameters before its closing parenthesis; no shape is "RECTANGLE()". */
  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    if (field != null) {
      appendValue(buffer, field);
      buffer.append(':');
    }
    if (shape != null) {
      String text = shape.toString();
      // Drops the shape text's last character so the parameters land before it: with boost 200,
      // "CIRCLE((1, 2), 3)" on field loc becomes "loc:CIRCLE((1, 2), 3, boost=200)".
      buffer.append(text, 0, text.length() - 1);
      appendParameters(buffer, compact);
    } else {
      buffer.append("RECTANGLE(");
      // addParameters drops the leading ", ", giving for instance "RECTANGLE(boost=200)".
      addParameters(buffer, compact);
    }
    buffer.append(')');
  }
}
