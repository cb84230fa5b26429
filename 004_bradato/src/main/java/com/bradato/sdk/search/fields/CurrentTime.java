/*
 * Represents the current time as a DATE-typed leaf expression that prints as DEFAULT_ALIAS. All
 * instances are interchangeable: equals accepts any CurrentTime, and hashCode uses only the
 * inherited hash.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;

public final class CurrentTime extends FieldExpression {
    public static String DEFAULT_ALIAS = "NOW()";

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
        return SchemaField.Type.DATE;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append(DEFAULT_ALIAS);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CurrentTime;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
