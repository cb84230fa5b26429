/*
 * Named parameter whose type comes from its constant default value. The setters keep both fields
 * non-null: a null name becomes "" and a null default becomes a Constant of "". That lets getType
 * and toString use them directly. valueOf accepts only a constant default, and toString prints
 * QueryParameter, the quoted name, a comma and the default.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * A named query parameter with a constant default value.
 *
 */
public class QueryParameter extends FieldExpression {
  
  private String name = "";
  private Constant defaultValue;

  public QueryParameter(String name, Constant defaultValue) {
    setName(name);
    setDefaultValue(defaultValue);
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    // Relies on the default never being null, which setDefaultValue ensures.
    return this.defaultValue.getType(schema);
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = (value != null) ? value : "";
  }

  public Constant getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(Constant value) {
    // A null default becomes an empty-string constant.
    defaultValue = (value != null) ? value : new Constant("");
  }

  @Override
  public void toString(StringBuilder buffer, StringMode mode) {
    buffer.append("QueryParameter(");
    quote(buffer, name);
    buffer.append(", ");
    defaultValue.toString(buffer, mode);
    buffer.append(')');
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof QueryParameter) {
      QueryParameter o = (QueryParameter) other;
      return Objects.equals(name, o.name) && Objects.equals(defaultValue, o.defaultValue);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses only the name, so parameters that differ only in their default hash alike, which stays
    // consistent with equals.
    return ObjectUtils.hashCode(super.hashCode(), name);
  }
  
  public static QueryParameter valueOf(StringParser reader) {
    String parameterName = reader.readString();
    reader.require(StringParser.TokenType.COMMA);
    FieldExpression f = parse(reader);
    // Any non-constant default, such as a field reference, is rejected with an
    // IllegalArgumentException.
    if (f instanceof Constant) {
      return new QueryParameter(parameterName, (Constant) f);
    }
    throw new IllegalArgumentException("Default value for QueryParameter must be a constant, was: " + f);  
  }


}
