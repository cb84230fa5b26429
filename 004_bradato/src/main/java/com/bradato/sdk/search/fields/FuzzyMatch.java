package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * Creates a boolean field that indicates whether another field matches a
 * fuzzy version of the specified string.
 */
public class FuzzyMatch extends UnaryFieldExpression
{
    /**
     * Never null: both the initializer and setPattern turn a missing pattern into "".
     */
    private String pattern = "";
    private int similarity = DEFAULT_SIMILARITY;
    private int prefixLength = DEFAULT_PREFIX_LENGTH;

    /**
     * The default allowed similarity before a field expression is not
     * considered to match.
     */
    public static final int DEFAULT_SIMILARITY = 50;

    /**
     * The default number of initial characters that must match
     * exactly.
     */
    public static final int DEFAULT_PREFIX_LENGTH = 0;

    /**
     * Create a new instance.
     * @param input The field expression whose contents is being compared to.
     * @param pattern The pattern to match.
     */
    public FuzzyMatch(FieldExpression input, String pattern)
    {
        super(input);
        this.setPattern(pattern);
    }

    /** {@inheritDoc} */
    @Override
    public SchemaField.Type getType(Schema schema)
    {
        return SchemaField.Type.BOOLEAN;
    }

    /**
     * Get the pattern to match.
     * @return The pattern.
     */
    public String getPattern()
    {
        return pattern;
    }

    /**
     * Set the pattern to match.
     * @param value The pattern, or null for an empty pattern.
     */
    public void setPattern(String value)
    {
        this.pattern = value != null ? value : "";
    }

    /**
     * Get the similarity required for two words to be considered a match.
     * @return The allowed similarity.
     */
    public int getSimilarity()
    {
        return similarity;
    }

    /**
     * Set the similarity required for two words to be considered a match.
     * @param value The allowed similarity.
     */
    public void setSimilarity(int value)
    {
        this.similarity = value;
    }

    /**
     * Get the number initial characters that must match exactly.
     * This value is 0 by default, meaning that no characters need to
     * match exactly.
     * @return The number of initial characters that must match exactly.
     */
    public int getPrefixLength()
    {
        return prefixLength;
    }

    /**
     * Set the number initial characters that must match exactly.
     * @param value The number of initial characters that must match.
     */
    public void setPrefixLength(int value)
    {
        this.prefixLength = value;
    }

    /** {@inheritDoc} */
    @Override
    protected void toString(StringBuilder buffer, StringMode strmode)
    {
        buffer.append("FUZZYMATCH(");
        strmode.toString(buffer, expression);

        // Always true, since pattern is never null, so the pattern is written even when empty.
        // valueOf relies on this because it requires the comma and the string unconditionally.
        if (pattern != null)
        {
            buffer.append(',');
            ModelStringUtils.quote(buffer, pattern);
        }

        // Similarity and prefix length are written only when they differ from the defaults.
        // valueOf leaves any omitted one at its default.
        if (similarity != DEFAULT_SIMILARITY)
        {
            buffer.append(", similarity=").append(similarity);
        }

        if (prefixLength != DEFAULT_PREFIX_LENGTH)
        {
            buffer.append(", prefixLength=").append(prefixLength);
        }

        buffer.append(')');
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // Similarity and prefix length are not hashed. equals still compares them, so the contract
        // holds, but instances that differ only there collide.
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, pattern);
        return hash;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof FuzzyMatch)
        {
            FuzzyMatch o = (FuzzyMatch) other;
            return Objects.equals(pattern, o.pattern)
                && prefixLength == o.prefixLength
                && similarity == o.similarity
                && super.equals(other);
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public FuzzyMatch clone()
    {
        return (FuzzyMatch) super.clone();
    }

    /** {@inheritDoc} */
    @Override
    protected FuzzyMatch clone(FieldExpression input)
    {
        // Built through the constructor rather than super.clone, copying the two ints by hand. Any
        // new field must be copied here too.
        FuzzyMatch clone = new FuzzyMatch(input, pattern);
        clone.setSimilarity(similarity);
        clone.setPrefixLength(prefixLength);
        return clone;
    }

    /**
     * Parse an instance of this class.
     * @param reader Input stream from which to read.
     * @return The parsed instance.
     */
    public static FuzzyMatch valueOf(StringParser reader)
    {
        FieldExpression input = parse(reader);
        String pattern = null;

        // The pattern is mandatory: FUZZYMATCH(expr, "text" [, similarity=n] [, prefixLength=n]).
        reader.require(StringParser.TokenType.COMMA);

        pattern = reader.readString();

        FuzzyMatch f = new FuzzyMatch(input, pattern);

        while (reader.expect(StringParser.TokenType.COMMA))
        {
            // Keywords are lowercased, which is why "prefixLength" is matched as "prefixlength".
            String keyword = reader.readString().toLowerCase();

            // '=' is required before the keyword is checked, so an unknown keyword fails only
            // after its '=' has been read.
            reader.require(StringParser.TokenType.EQ);
            if (keyword.equals("similarity"))
            {
                f.setSimilarity(reader.readInteger());
            }
            else if (keyword.equals("prefixlength"))
            {
                f.setPrefixLength(reader.readInteger());
            }
            else
            {
                throw new IllegalArgumentException(String.format("Unexpected parameter '%s'",
                    keyword));
            }
        }

        return f;
    }
}
