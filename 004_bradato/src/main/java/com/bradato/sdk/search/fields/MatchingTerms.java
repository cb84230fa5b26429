/*
 * Describes a field with an optional scope that yields STRING values and is never constant.
 * valueOf reads it from a parser, and toString writes it back in the same field:scope order.
 * equals and hashCode both use the field name and scope. It has no child expressions, so walks
 * over the expression tree stop here.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * Returns the terms from a field, optionally restricted to a scope, that match a query.
 */
public class MatchingTerms extends FieldExpression {
  
  /**
   * Null until set, and toString then writes neither a field nor a scope.
   */
  private String fieldName = null;
  /**
   * Written out only when fieldName is also set.
   */
  private String scope = null;

  public MatchingTerms(String field) {
    fieldName = field;
  }

  @Override
  public boolean hasChildren() {
    return false;
  }
  
  @Override
  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String value) {
    fieldName = value;
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String value) {
    scope = value;
  }
  
  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  @Override
  protected void toString(StringBuilder buffer, StringMode mode) {
    buffer.append("MATCHINGTERMS(");
    // A null field hides the scope too, giving MATCHINGTERMS(). Field body with scope para gives
    // MATCHINGTERMS, the quoted body, a colon, the quoted para and a closing parenthesis.
    if (fieldName != null) {
      quote(buffer, fieldName);
      if (scope != null) {
        buffer.append(':');
        quote(buffer, scope);
      }
    }
    buffer.append(')');
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof MatchingTerms) {
      MatchingTerms o = (MatchingTerms) other;
      // compare contents using #equals to make sure that really are the same
      return Objects.equals(fieldName, o.fieldName) &&
          Objects.equals(scope, o.scope);
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();

    hash = ObjectUtils.hashCode(hash, fieldName);
    hash = ObjectUtils.hashCode(hash, scope);

    return hash;
  }
  
  public static MatchingTerms valueOf(StringParser reader) {
    MatchingTerms field = new MatchingTerms(reader.readString());
    // The scope is optional: without a colon after the field name it stays null.
    if (reader.expect(StringParser.TokenType.COLON)) {
      field.setScope(reader.readString());
    }
    return field;
  }

}
