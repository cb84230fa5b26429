/*
 * Yields the first argument that is not null, or null if every argument is null. getType folds the
 * argument types pairwise into one common type along a widening order from BOOLEAN up to DOUBLE,
 * and any other type makes the result STRING. valueOf fills the arguments from the parser, and
 * toString writes COALESCE(a, b, ...).
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.util.StringParser;

/**
 * Return the first non null expression from several. If all expression evaluate to null this expression evaluates to null.
 */
public class Coalesce extends MultiaryFieldExpression {

    public Coalesce() {
        this(EMPTY_ARRAY);
    }
    
    public Coalesce(FieldExpression ...args) {
        super(args);
    }
    
    @Override
    public Type getType(Schema schema) {
        // With no arguments the type is STRING. For example, INTEGER, LONG and DOUBLE fold to
        // DOUBLE.
        if (args != null && args.length > 0) {
            // Calculate the correct return data type
            Type type = args[0].getType(schema);
            for (int i=1; i<args.length; i++) {
                // Once STRING is reached it stays, because STRING has no rank and so makes every
                // later step return STRING.
                type = max(type, args[i].getType(schema));
            }
            return type;
        } else {
            return Type.STRING;
        }
    }
    
    private Type max(Type a, Type b) {
        // Equal types return at once, so two DATE arguments keep DATE even though DATE has no
        // rank.
        if (a == b) {
            return a;
        } else if (a == null) {
            return b;
        }
        int ao = ordinal(a);
        int bo = ordinal(b);
        // Two ranked types give the higher rank, for example MONEY and FLOAT give FLOAT; a pair
        // that includes an unranked type gives STRING.
        if (ao >= 0 && bo >= 0) {
            return ao > bo ? a : b;
        } else {
            return Type.STRING;
        }
    }
    
    private int ordinal(Type type) {
        switch (type) {
        case BOOLEAN:
            return 0;
        case INTEGER:
            return 1;
        case LONG:
            return 2;
        case MONEY:
            return 3;
        case DECIMAL:
            return 4;
        case FLOAT:
            return 5;
        case DOUBLE:
            return 6;
        default:
            return -1;
        }
    }
    
    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append("COALESCE(");
        if (args.length > 0) {
            mode.toString(buffer, args[0]);
            for (int i=1; i<args.length; i++) {
                buffer.append(", ");
                mode.toString(buffer, args[i]);
            }
        }
        buffer.append(')');
    }
    
    @Override
    public boolean equals(Object other) {
        // The class check comes before the inherited argument comparison, so a Coalesce never
        // equals another kind of multiary expression that has the same arguments.
        return other instanceof Coalesce && super.equals(other);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    @Override
    public Coalesce clone() {
        return (Coalesce)super.clone();
    }
    
    @Override
    protected Coalesce clone(FieldExpression ...x) {
        return new Coalesce(x);
    }

    public static Coalesce valueOf(StringParser parser) {
        // Starts with no arguments and lets setArguments read them from the parser.
        Coalesce f = new Coalesce();
        f.setArguments(parser);
        return f;
    }
}
