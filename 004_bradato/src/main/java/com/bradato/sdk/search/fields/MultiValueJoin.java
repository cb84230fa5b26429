/*
 * Wraps one child expression and joins its values into a single STRING with a delimiter. Both
 * constructors pass the delimiter through setDelimiter, so it is never null. Parsing, printing,
 * equality and hashing all take the delimiter into account. clone(FieldExpression) rebuilds the
 * join around a new child and keeps the delimiter.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * MultiValueJoin joins the values of a multivalued field or expression into a single string using a
 * delimiter.
 * 
 * <p>For example {@code MULTIVALUEJOIN(body, ";")} yields the values of body separated by
 * semicolons.
 */
public class MultiValueJoin extends UnaryFieldExpression {

  /**
   * Empty means the values are joined with no separator; valueOf falls back to it as well.
   */
  private String delimiter = "";
  
  public MultiValueJoin(String fieldName, String delimiter) {
    this(new StoredField(fieldName), delimiter);
  }
  
  public MultiValueJoin(FieldExpression expression, String delimiter) {
    super(expression);
    setDelimiter(delimiter);
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  public String getDelimiter() {
    return delimiter;
  }

  public void setDelimiter(String value) {
    // Null is rejected, not replaced, unlike the empty delimiter valueOf uses when none is given.
    if (value == null) {
      throw new IllegalArgumentException("Delimiter cannot be null");
    }
    this.delimiter = value;
  }

  @Override
  protected void toString(StringBuilder buffer, StringMode mode) {
    buffer.append("MULTIVALUEJOIN(");
    // The child is written in the same string mode as the parent, then a comma and the quoted
    // delimiter, which is the shape valueOf reads.
    mode.toString(buffer, expression);
    buffer.append(',');
    quote(buffer, delimiter);
    buffer.append(')');
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), delimiter);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MultiValueJoin && 
        Objects.equals(delimiter, ((MultiValueJoin) other).delimiter) && 
        super.equals(other);
  }

  @Override
  public MultiValueJoin clone() {
    return (MultiValueJoin) super.clone();
  }

  @Override
  protected MultiValueJoin clone(FieldExpression e) {
    // Used when a child is replaced, so the new node keeps this delimiter.
    return new MultiValueJoin(e, delimiter);
  }

  public static MultiValueJoin valueOf(StringParser reader) {
    FieldExpression f = parse(reader);
    // Without a comma the delimiter is empty, so MULTIVALUEJOIN(body) parses as a join with an
    // empty separator.
    String delimiter = reader.expect(StringParser.TokenType.COMMA) 
        ? reader.readString() : "";
    return new MultiValueJoin(f, delimiter);
  }
}
