package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.text.SimpleDateFormat;
import java.util.Objects;

public class DateFormat extends UnaryFieldExpression {
  
  private String format = null;
  
  /**
   * Constructs a date formatter for the named stored field.
   * @param fieldName a stored field name.
   * @param format the format to apply to the date value.
   */
  public DateFormat(String fieldName, String format) {
    // The name is wrapped in a StoredField, so this is the same as passing that expression to the
    // other constructor.
    this(new StoredField(fieldName), format);
  }
  
  /**
   * Constructs a date formatter around a child expression.
   * @param expression child expression.
   * @param format the format to apply to the date value.
   */
  public DateFormat(FieldExpression expression, String format) {
    super(expression);
    setFormat(format);
  }
  
  @Override
  public SchemaField.Type getType(Schema schema) {
    // The result is always a string, whatever the type of the child expression.
    return SchemaField.Type.STRING;
  }
  
  /**
   * @return the format.
   */
  public String getFormat() {
    return format;
  }

  /**
   * @param value the format to set.
   * @throws IllegalArgumentException if the format is null.
   */
  public void setFormat(String value) {
    if (value == null) {
      throw new IllegalArgumentException("Date format cannot be null");
    }
    // This throws IllegalArgumentException if the format is bad
    new SimpleDateFormat(value);
    // Assigned only after validation, so a rejected pattern leaves the earlier format in place.
    format = value;
  }
  
  /* (non-Javadoc)
   * @see com.bradato.sdk.search.fields.FieldExpression#toString(java.lang.StringBuilder, com.bradato.sdk.search.fields.FieldExpression.StringMode)
   */
  @Override
  protected void toString(StringBuilder buffer, StringMode mode) {
    buffer.append("DATEFORMAT(");
    mode.toString(buffer, expression);
    buffer.append(',');
    quote(buffer, format);
    buffer.append(')');
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), format);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    // Formats must match exactly, and the superclass check must also pass.
    return other instanceof DateFormat && Objects.equals(format, ((DateFormat)other).format) && super.equals(other);
  }

  @Override
  public DateFormat clone() {
    // This is a shallow copy. The format is a String, which cannot change, so the copy can share
    // it.
    return (DateFormat)super.clone();
  }

  /* (non-Javadoc)
   * @see com.bradato.sdk.search.fields.UnaryFieldExpression#clone(com.bradato.sdk.search.fields.FieldExpression)
   */
  @Override
  protected DateFormat clone(FieldExpression e) {
    // The format goes through setFormat again, so it is checked a second time.
    return new DateFormat(e, format);
  }

  /**
   * Parses a date format field expression.
   * @param reader field expression string.
   * @return date format instance.
   */
  public static DateFormat valueOf(StringParser reader) {
    // Reads the arguments in the order toString writes them: the child expression, a comma, then
    // the format string.
    FieldExpression f = parse(reader);
    reader.require(StringParser.TokenType.COMMA);
    String format = reader.readString();
    return new DateFormat(f, format);
  }

}
