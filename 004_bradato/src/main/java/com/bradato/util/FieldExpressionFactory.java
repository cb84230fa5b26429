package com.bradato.util;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldExpressions;
import com.bradato.sdk.util.StringParser;

/**
 * Parses field expressions and builds them in code, each builder making the expression that the
 * parser makes for the same text.
 */
public class FieldExpressionFactory {
    private static final FieldExpressionFactory INSTANCE = new FieldExpressionFactory();

    protected FieldExpressionFactory() {
    }

    public static FieldExpressionFactory getInstance() {
        return INSTANCE;
    }

    /** The expression of the text, or null for null. */
    public static FieldExpression parseFieldExpression(String value) {
        return FieldExpressions.parse(value);
    }

    /** The expression at the reader's position. */
    public static FieldExpression parseFieldExpression(StringParser reader) {
        return FieldExpressions.parse(reader);
    }
}
