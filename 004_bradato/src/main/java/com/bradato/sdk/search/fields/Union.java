package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

import java.util.List;

/**
 * A <code>UNION</code> computes the union of each of its arguments.
 */
public class Union extends MultiaryFieldExpression
{
    /** Create an empty set union. */
    public Union() {
        super(EMPTY_ARRAY);
    }

    /** Create a set union for the specified arguments. */
    public Union(final List<? extends FieldExpression> args) {
        super(args);
    }

    /** Create a set union for the specified arguments. */
    public Union(final FieldExpression... args) {
        super(args);
    }

    @Override
    public SchemaField.Type getType(final Schema schema) {
        // With no arguments there is nothing to widen, so the union is typed STRING.
        if (args == null || args.length <= 0) {
            return SchemaField.Type.STRING;
        }
        // The result type is folded left to right through max(), so it is the widest type among
        // all the arguments.
        SchemaField.Type type = args[0].getType(schema);
        for (int i = 1; i < args.length; ++i) {
            type = max(type, args[i].getType(schema));
        }
        return type;
    }

    /**
     * Widening order is BOOLEAN < INTEGER < LONG < MONEY < DECIMAL < FLOAT < DOUBLE, so INTEGER
     * with DOUBLE gives DOUBLE. Two equal types return that type, even DATE. A different type
     * outside this list gives STRING, and a null on either side yields the other.
     */
    private SchemaField.Type max(final SchemaField.Type a, final SchemaField.Type b) {
        if (a == b) {
            return a;
        }
        if (a == null || b == null) {
            return (a == null) ? b : a;
        }
        final int oa = ordinal(a);
        final int ob = ordinal(b);
        return (oa < 0 || ob < 0) ? SchemaField.Type.STRING : (oa > ob) ? a : b;
    }

    /**
     * Gives the rank in the widening order, or -1 for a type that cannot widen.
     */
    private int ordinal(final SchemaField.Type type) {
        switch (type) {
        case BOOLEAN: return 0;
        case INTEGER: return 1;
        case LONG:    return 2;
        case MONEY:   return 3;
        case DECIMAL: return 4;
        case FLOAT:   return 5;
        case DOUBLE:  return 6;
        default:      return -1;
        }
    }

    @Override
    protected void toString(final StringBuilder buffer, final StringMode mode) {
        buffer.append("UNION(");
        if (args.length > 0) {
            mode.toString(buffer, args[0]);
            for (int i = 1; i < args.length; ++i) {
                buffer.append(", ");
                mode.toString(buffer, args[i]);
            }
        }
        buffer.append(')');
    }

    @Override
    public boolean equals(final Object obj) {
        // The type check keeps a union from equaling another multiary expression that has the same
        // arguments.
        return (obj instanceof Union) && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public Union clone() {
        return (Union)super.clone();
    }

    @Override
    protected Union clone(final FieldExpression... operands) {
        return new Union(operands);
    }

    /** Create a field expression, as described by <code>parser</code>. */
    public static Union valueOf(final StringParser parser) {
        final Union union = new Union();
        union.setArguments(parser);
        return union;
    }
}
