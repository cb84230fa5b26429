/*
 * Represents the difference between two date expressions, measured in one CalendarField unit and
 * typed as LONG. The unit must be non-null. It is included in equality, hashing, the copy built by
 * clone(x, y) and the DATEDIFF(unit,a,b) text form. valueOf reads the unit, then both expressions,
 * in that same order.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.CalendarField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

public final class DateDiff extends BinaryFieldExpression {
    /**
     * The SECOND default is always replaced by the constructor, which throws
     * IllegalArgumentException for null.
     */
    private CalendarField field = CalendarField.SECOND;

    public DateDiff(CalendarField field, FieldExpression a, FieldExpression b) {
        super(a, b);
        if (field == null) {
            throw new IllegalArgumentException("field cannot be null");
        }
        this.field = field;
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.LONG;
    }

    public CalendarField getCalendarField() {
        return field;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append("DATEDIFF(");
        buffer.append(field.toString()).append(',');
        mode.toString(buffer, arg0);
        buffer.append(',');
        mode.toString(buffer, arg1);
        buffer.append(')');
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof DateDiff) && (field == ((DateDiff) other).field) && super.equals(other);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), field);
    }

    @Override
    public DateDiff clone() {
        return (DateDiff) super.clone();
    }

    @Override
    protected FieldExpression clone(FieldExpression x, FieldExpression y) {
        // Rebuilds with the new operands and the same unit, so the constructor's null check still
        // applies.
        return new DateDiff(field, x, y);
    }

    public static DateDiff valueOf(StringParser reader) {
        // The unit name is upper-cased before the lookup, so input such as day is looked up as
        // DAY.
        CalendarField field = CalendarField.valueOf(reader.readString().toUpperCase());
        reader.require(StringParser.TokenType.COMMA);
        FieldExpression a = parse(reader);
        reader.require(StringParser.TokenType.COMMA);
        FieldExpression b = parse(reader);
        return new DateDiff(field, a, b);
    }
}
