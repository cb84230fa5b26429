package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.Objects;
import java.util.function.Function;

/**
 * Determines the position within a string at which a substring appears.
 * <p>
 * Specifically, the value of this field expression is the index of the substring.
 * The first position in the string is 1.
 */
public class Locate extends FieldExpression
{
    private FieldExpression search = null;
    private FieldExpression string = null;
    /**
     * After construction this is never null, because the constructor and setStartPosition replace
     * null with Constant(1). Search and string get no such default and may be null.
     */
    private FieldExpression startPosition = null;

    /**
     * Create a method that locates one string within another, starting
     * at the first position.
     * @param search The string to search for.
     * @param string The string to search in.
     */
    public Locate(FieldExpression search, FieldExpression string)
    {
        this(search, string, null);
    }

    /**
     * Create a method that locate one string within another.
     * @param search The string to search for.
     * @param string The string to search in.
     * @param startPosition The position from which to start searching (1-based) or null.
     */
    public Locate(FieldExpression search, FieldExpression string,
        FieldExpression startPosition)
    {
        this.search = search;
        this.string = string;
        this.startPosition = startPosition != null ? startPosition : new Constant(1);
    }

    /**
     * Get the string to search for.
     * @return The string to search for.
     */
    public FieldExpression getSearch()
    {
        return this.search;
    }

    /**
     * Set the string to search for.
     * @param value The string to search for.
     */
    public void setSearch(FieldExpression value)
    {
        this.search = value;
    }

    /**
     * Get the string to search in.
     * @return String to search in.
     */
    public FieldExpression getString()
    {
        return this.string;
    }

    /**
     * Set the string to search in.
     * @param value String to search in.
     */
    public void setString(FieldExpression value)
    {
        this.string = value;
    }

    /**
     * Get the position from which to start searching.
     * @return The position from which to start searching (1-based).
     */
    public FieldExpression getStartPosition()
    {
        return this.startPosition;
    }

    /**
     * Set the position from which to start searching.
     * @param value The position from which to start searching (1-based) or null.
     */
    public void setStartPosition(FieldExpression value)
    {
        this.startPosition = (value != null) ? value : new Constant(1);
    }

    /** {@inheritDoc} */
    @Override
    public SchemaField.Type getType(Schema schema)
    {
        return SchemaField.Type.INTEGER;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConstant()
    {
        // A null search or string makes the whole expression non-constant.
        return search != null && string != null
            && startPosition != null
            && search.isConstant() && string.isConstant()
            && startPosition.isConstant();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasChildren()
    {
        // Reports children even when search or string is null.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void rewrite(QueryHandler handler, boolean recursive)
    {
        // Children are rewritten in argument order: search, string, then start position.
        rewrite(handler, recursive, this.search);
        rewrite(handler, recursive, this.string);
        rewrite(handler, recursive, this.startPosition);
    }

    /** {@inheritDoc} */
    @Override
    public FieldExpression forEachField(Function<FieldExpression, FieldExpression> handler)
    {
        FieldExpression newSearch = apply(handler, search);
        FieldExpression newString = apply(handler, string);
        FieldExpression newStartPosition = apply(handler, startPosition);
        // When the handler changes nothing, this same instance is returned, so callers can detect
        // no change by identity. Otherwise a new Locate is built and this one is left untouched.
        return (newSearch == search && newString == string && newStartPosition == startPosition)
            ? this
            : new Locate(newSearch, newString, newStartPosition);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(Object other)
    {
        // Final, and super.equals is not consulted, so equality rests on the three children alone.
        if (other instanceof Locate)
        {
            Locate o = (Locate) other;
            return Objects.equals(this.search, o.search)
                && Objects.equals(this.string, o.string)
                && Objects.equals(this.startPosition, o.startPosition);
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, this.search);
        hash = ObjectUtils.hashCode(hash, this.string);
        hash = ObjectUtils.hashCode(hash, this.startPosition);
        return hash;
    }

    /** {@inheritDoc} */
    @Override
    public Locate clone()
    {
        Locate clone = (Locate) super.clone();
        // Children are cloned, so rewriting the clone's children leaves the original's alone.
        clone.search = (search != null) ? search.clone() : null;
        clone.string = (string != null) ? string.clone() : null;
        clone.startPosition = (startPosition != null) ? startPosition.clone() : null;
        return clone;
    }

    /** {@inheritDoc} */
    @Override
    protected void toString(StringBuilder buffer, StringMode mode)
    {
        buffer.append("LOCATE(");
        mode.toString(buffer, search);
        buffer.append(", ");
        mode.toString(buffer, string);
        buffer.append(", ");
        // The start position is always written, even when it is the default Constant(1).
        mode.toString(buffer, startPosition);
        buffer.append(')');
    }

    /**
     * Parse an instance of this class.
     * @param reader Input stream from which to read.
     * @return The parsed instance.
     */
    public static Locate valueOf(StringParser reader)
    {
        FieldExpression search = parse(reader);
        reader.require(StringParser.TokenType.COMMA);
        FieldExpression string = parse(reader);
        // The third argument is optional. Without it the start position becomes Constant(1).
        if (reader.expect(StringParser.TokenType.COMMA))
        {
            return new Locate(search, string, parse(reader));
        }
        else
        {
            return new Locate(search, string);
        }
    }
}
