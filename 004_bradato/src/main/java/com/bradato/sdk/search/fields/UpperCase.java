package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

/** The <code>UPPER</code> function returns a string converted to upper-case. */
public class UpperCase extends UnaryFieldExpression 
{
    /**
     * Create a reference to the named field and upper cases the specified
     * value.
     */
    public UpperCase(final String fieldName) {
        // Shorthand for UPPER applied to the stored field with this name.
        this(new StoredField(fieldName));
    }
    
    /**
     * Upper cases the specified value.
     */
    public UpperCase(final FieldExpression expr) {
        super(expr);
    }

    @Override
    public SchemaField.Type getType(final Schema schema) {
        // Always STRING, whatever the type of the input.
        return SchemaField.Type.STRING;
    }

    @Override
    protected void toString(final StringBuilder buffer, final StringMode mode) {
        buffer.append("UPPER(");
        mode.toString(buffer, expression);
        buffer.append(')');
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // The type check keeps UPPER from equaling another unary expression over the same input;
        // hashCode is inherited, so equal instances hash alike.
        return obj instanceof UpperCase && super.equals(obj);
    }

    @Override
    public UpperCase clone() {
        return (UpperCase)super.clone();
    }

    @Override
    protected UpperCase clone(final FieldExpression expr) {
        return new UpperCase(expr);
    }

    /** Create a field expression, as described by <code>parser</code>. */
    public static UpperCase valueOf(final StringParser parser) {
        return new UpperCase(parse(parser));
    }
}
