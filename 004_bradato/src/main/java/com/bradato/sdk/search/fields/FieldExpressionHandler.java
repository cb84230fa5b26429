package com.bradato.sdk.search.fields;

import java.util.function.Function;

/**
 * A callback for each field expression of an expression tree, as
 * {@link FieldExpression#forEachField} calls it: it returns the expression to use in place of the
 * one given.
 */
public interface FieldExpressionHandler extends Function<FieldExpression, FieldExpression> {
}
