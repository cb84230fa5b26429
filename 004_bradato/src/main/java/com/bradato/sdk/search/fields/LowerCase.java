package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

/**
 * Lowercases the field's string value.
 */
public class LowerCase extends UnaryFieldExpression
{
    /**
     * Constructs a new instance that references the provided field name.
     * @param fieldName  The name of the field to lowercase.
     */
    public LowerCase(String fieldName)
    {
        // The name is wrapped in a StoredField.
        this(new StoredField(fieldName));
    }

    /**
     * Constructs a new instance that references the provided expression.
     * @param expression  An expression to lowercase.
     */
    public LowerCase(FieldExpression expression)
    {
        super(expression);
    }

    /** {@inheritDoc} */
    @Override
    public SchemaField.Type getType(Schema schema)
    {
        return SchemaField.Type.STRING;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    protected void toString(StringBuilder buffer, StringMode mode)
    {
        // Written as LOWER, not the class name, with the single argument that valueOf reads back.
        buffer.append("LOWER(");
        mode.toString(buffer, expression);
        buffer.append(')');
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object other)
    {
        // The type check makes this false against any other class, even one wrapping the same
        // expression.
        return (other instanceof LowerCase) && super.equals(other);
    }

    /** {@inheritDoc} */
    @Override
    public LowerCase clone()
    {
        return (LowerCase) super.clone();
    }

    /** {@inheritDoc} */
    @Override
    protected LowerCase clone(FieldExpression e)
    {
        // Builds a fresh instance around the new child.
        return new LowerCase(e);
    }

    /**
     * Parses a LowerCase expression from its string representation.
     * @param parser  The string parser from which to read the expression.
     * @return The parsed LowerCase expression.
     */
    public static LowerCase valueOf(StringParser parser)
    {
        return new LowerCase(parse(parser));
    }

}
