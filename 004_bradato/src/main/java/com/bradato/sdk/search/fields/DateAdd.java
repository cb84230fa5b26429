/*
 * Represents adding an amount, in one CalendarField unit, to a date expression; the result is
 * typed as DATE. The first operand is the date and the second is the amount. The unit must be
 * non-null and takes part in equality, hashing, the copy from clone(x, y) and the
 * DATEADD(unit,date,amount) text form. valueOf reads that same layout from a parser.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.CalendarField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

public final class DateAdd extends BinaryFieldExpression {
    private CalendarField field = CalendarField.SECOND;

    /**
     * Convenience form that wraps the name as a StoredField and the amount as an integer Constant.
     */
    public DateAdd(CalendarField field, String fieldName, int amount) {
        this(field, new StoredField(fieldName), new Constant(amount));
    }

    public DateAdd(CalendarField field, FieldExpression expression, FieldExpression amount) {
        super(expression, amount);
        if (field == null) {
            throw new IllegalArgumentException("field cannot be null");
        }
        this.field = field;
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.DATE;
    }

    public CalendarField getCalendarField() {
        return field;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append("DATEADD(");
        // Parts are separated by a bare comma with no space, unlike the ", " used by Compare and
        // Concat.
        buffer.append(field.toString()).append(',');
        mode.toString(buffer, arg0);
        buffer.append(',');
        mode.toString(buffer, arg1);
        buffer.append(')');
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof DateAdd) && (field == ((DateAdd) other).field) && super.equals(other);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), field);
    }

    @Override
    public DateAdd clone() {
        return (DateAdd) super.clone();
    }

    @Override
    protected FieldExpression clone(FieldExpression x, FieldExpression y) {
        // Rebuilds through the checking constructor with the same unit over the new date and
        // amount.
        return new DateAdd(field, x, y);
    }

    public static DateAdd valueOf(StringParser reader) {
        // The unit name is upper-cased before the lookup, so input such as second is looked up as
        // SECOND.
        CalendarField field = CalendarField.valueOf(reader.readString().toUpperCase());
        reader.require(StringParser.TokenType.COMMA);
        FieldExpression date = parse(reader);
        reader.require(StringParser.TokenType.COMMA);
        FieldExpression amount = parse(reader);
        return new DateAdd(field, date, amount);
    }

}
