/*
 * Extracts one CalendarField component from a single date expression as an INTEGER. The unit's
 * toString serves as the function name in the text form, giving UNIT(expression), and the unit
 * also takes part in equality, hashing and the copy from clone(e). Unlike DateAdd and DateDiff,
 * valueOf does not read the unit from the parser.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.CalendarField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

public final class DateExtract extends UnaryFieldExpression {
    private CalendarField field = CalendarField.SECOND;

    /**
     * Convenience form that wraps the field name as a StoredField.
     */
    public DateExtract(CalendarField field, String fieldName) {
        this(field, new StoredField(fieldName));
    }

    public DateExtract(CalendarField field, FieldExpression expression) {
        super(expression);
        if (field == null) {
            throw new IllegalArgumentException("field cannot be null");
        }
        this.field = field;
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.INTEGER;
    }

    public CalendarField getCalendarField() {
        return field;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append(field.toString()).append('(');
        mode.toString(buffer, expression);
        buffer.append(')');
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof DateExtract) && (field == ((DateExtract) other).field) && super.equals(other);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), field);
    }

    @Override
    public DateExtract clone() {
        return (DateExtract) super.clone();
    }

    @Override
    protected FieldExpression clone(FieldExpression e) {
        // Rebuilds with the same unit over the replacement expression, going through the
        // constructor's null check.
        return new DateExtract(field, e);
    }

    /**
     * The caller supplies the unit, and only the single inner expression is parsed.
     */
    public static DateExtract valueOf(CalendarField field, StringParser parser) {
        return new DateExtract(field, FieldExpressions.parse(parser));
    }
}
