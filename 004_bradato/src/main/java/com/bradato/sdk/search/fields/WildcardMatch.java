/*
 * A boolean predicate that pairs one input expression with a wildcard pattern string, where a null
 * pattern is stored as an empty string. Equality, hashing, the text form and both clones all carry
 * the pattern along with the input, and valueOf reads input, comma and pattern in the same order
 * toString writes them.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * A <code>WILDCARDMATCH</code> returns true if the field value matches the wildcard
 * pattern.
 */
public class WildcardMatch extends UnaryFieldExpression {
    private String pattern = "";

    /** Creates a predicate expression for testing field values against the
     * specified wildcard pattern. */
    public WildcardMatch(final FieldExpression input, final String pattern) {
        super(input);
        setPattern(pattern);
    }

    @Override
    public SchemaField.Type getType(final Schema schema) {
        return SchemaField.Type.BOOLEAN;
    }

    /** Retrieves the wildcard pattern. */
    public String getPattern() {
        return pattern;
    }

    /** Changes the wildcard pattern. */
    public void setPattern(final String value) {
        // A null pattern becomes an empty string, so equals, hashCode and toString never see null.
        this.pattern = (value != null) ? value : "";
    }

    @Override
    protected void toString(final StringBuilder buffer, final StringMode mode) {
        buffer.append("WILDCARDMATCH(");
        mode.toString(buffer, expression);
        buffer.append(',');
        ModelStringUtils.quote(buffer, this.pattern);
        buffer.append(')');
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, this.pattern);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof WildcardMatch) {
            // The pattern is compared first, then the superclass compares the input.
            return Objects.equals(this.pattern, ((WildcardMatch)obj).pattern) && super.equals(obj);
        }
        return false;
    }

    @Override
    public WildcardMatch clone() {
        return (WildcardMatch)super.clone();
    }

    @Override
    protected WildcardMatch clone(final FieldExpression input) {
        // Rebuilding around a new input keeps this pattern.
        return new WildcardMatch(input, this.pattern);
    }

    /** Create a field expression, as described by <code>parser</code>. */
    public static WildcardMatch valueOf(final StringParser reader) {
        // Reads the input expression, then requires a comma, then reads the pattern string.
        final FieldExpression input = FieldExpression.parse(reader);
        reader.require(StringParser.TokenType.COMMA);
        final String pattern = reader.readString();
        return new WildcardMatch(input, pattern);
    }
}
