package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.StringParser.TokenType;

/**
 *  Use the COLLATE function to apply collation to a string field,
 *  for example <code>COLLATE(Field1)</code>.
 */
public class Collate extends UnaryFieldExpression {
    
    /** Collation Strength values */
    public enum Strength {
        PRIMARY,
        SECONDARY,
        TERTIARY,
        IDENTICAL
    }
    
    /** COLLATION decomposition values. */
    public enum Decomposition {
        /** No decomposition. */
        NONE,
        
        /** Canonical decomposition. */
        CANONICAL
    }

    /**
     * Values at their defaults are left out of the text form.
     */
    public static final Strength DEFAULT_STRENGTH = Strength.PRIMARY;
    public static final Decomposition DEFAULT_DECOMPOSITION = Decomposition.NONE;
    
    private Strength strength = DEFAULT_STRENGTH;
    private Decomposition decomposition = DEFAULT_DECOMPOSITION;
    
    /**
     * Constructor
     * @param expression the expression to collate.
     */
    public Collate(FieldExpression expression) {
        this(expression, DEFAULT_STRENGTH, DEFAULT_DECOMPOSITION);
    }
    
    /**
     * Constructor
     * @param expression the expression to collate.
     * @param strength the strength to use.
     */
    public Collate(FieldExpression expression, Strength strength) {
        this(expression, strength, DEFAULT_DECOMPOSITION);
    }
    
    /**
     * Constructor
     * @param expression the expression to collate.
     * @param strength the strength to use.
     * @param decomposition the decomposition to use.
     */
    public Collate(FieldExpression expression, Strength strength, Decomposition decomposition) {
        super(expression);
        // The constructor stores values as given; only the setters put a default in place of null.
        this.strength = strength;
        this.decomposition = decomposition;
    }
    
    @Override
    public Type getType(Schema schema) {
        // Always STRING, whatever the input type.
        return Type.STRING;
    }
    
    /**
     * Gets the collation strength.
     * @return the strength to use.
     */
    public Strength getStrength() {
        return strength;
    }
    
    /**
     * Sets the collation strength.
     * @param value the strength to use,  <code>Strength.PRIMARY</code> will be used if this is null.
     */
    public void setStrength(Strength value) {
        this.strength = value != null ? value : DEFAULT_STRENGTH;
    }
    
    /**
     * Gets the collation decomposition.
     * @return the decomposition to use.
     */
    public Decomposition getDecomposition() {
        return decomposition;
    }
    
    /**
     * Sets the collation decomposition.
     * @param value the decomposition, or <code>null</code> to use the default (none)
     */
    public void setDecomposition(Decomposition value) {
        this.decomposition = value != null ? value : DEFAULT_DECOMPOSITION;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append("COLLATE(");
        mode.toString(buffer, expression);
        // Arguments are positional, so the strength is written whenever the decomposition is, even
        // if the strength is the default. This gives COLLATE(x), COLLATE(x, S) or COLLATE(x, S,
        // D).
        if (strength != DEFAULT_STRENGTH || decomposition != DEFAULT_DECOMPOSITION) {
            buffer.append(", ").append(strength);
            if (decomposition != DEFAULT_DECOMPOSITION) {
                buffer.append(", ").append(decomposition);
            }
        }
        buffer.append(')');
    }
    
    @Override
    public int hashCode() {
        // Strength and decomposition are left out of the hash, so collations that differ only in
        // these collide.
        return super.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof Collate) {
            Collate o = (Collate)other;
            return this.strength == o.strength 
                    && this.decomposition == o.decomposition
                    && super.equals(other);
        } else {
            return false;
        }
    }
    
    @Override
    public Collate clone() {
        return (Collate)super.clone();
    }
    
    @Override
    protected Collate clone(FieldExpression e) {
        return new Collate(e, strength, decomposition);
    }
    
    public static Collate valueOf(StringParser reader) {
        Collate collate = new Collate(parse(reader));
        if (reader.expect(TokenType.COMMA)) {
            // Names are upper-cased, so any case is accepted. An unknown name throws
            // IllegalArgumentException from Enum.valueOf. The decomposition is read only after a
            // strength, matching toString.
            collate.setStrength(Strength.valueOf(reader.readKeyword().toUpperCase()));
            if (reader.expect(TokenType.COMMA)) {
                collate.setDecomposition(Decomposition.valueOf(reader.readKeyword().toUpperCase()));
            }
        }
        return collate;
    }
}
