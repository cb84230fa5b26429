/*
 * Wraps one field expression as a query and writes it as WHERE with the expression's text quoted.
 * Equality, hashing and cloning all work on that one expression, and there are no child queries.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ModelStringUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The documents for which a field expression is true: "WHERE("expression")".
 */
public class FieldExpressionQuery extends Query {
  private static final long serialVersionUID = 1L;

  private FieldExpression fieldExpression;

  public FieldExpressionQuery() {
  }

  public FieldExpressionQuery(FieldExpression fieldExpression) {
    this.fieldExpression = fieldExpression;
  }

  public FieldExpression getFieldExpression() {
    return fieldExpression;
  }

  public void setFieldExpression(FieldExpression value) {
    fieldExpression = value;
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    // The expression is compared with its own equals, outside the globals and ignore rules.
    return super.equals(other, globals, ignore) && Objects.equals(fieldExpression, ((FieldExpressionQuery) other).fieldExpression);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Objects.hashCode(fieldExpression);
  }

  @Override
  public FieldExpressionQuery clone() {
    FieldExpressionQuery clone = (FieldExpressionQuery) super.clone();
    // The expression is cloned, so it can change on the clone without touching this query.
    clone.fieldExpression = fieldExpression != null ? fieldExpression.clone() : null;
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    buffer.append("WHERE(");
    // With an expression, the parameters follow it through appendParameters. Without one nothing
    // comes before them, so addParameters is used instead.
    if (fieldExpression != null) {
      ModelStringUtils.quote(buffer, fieldExpression.toString());
      appendParameters(buffer, compact);
    } else {
      addParameters(buffer, compact);
    }
    buffer.append(')');
  }
}
