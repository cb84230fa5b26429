package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.StringParser.TokenType;
import com.bradato.sdk.util.TimeResolution;
import com.bradato.util.ObjectUtils;

/**
 * Rewrite another field expression as another type.
 */
public class Cast extends UnaryFieldExpression {
    
    /**
     * String name for this expression.
     */
    public static final String EXPRESSION_NAME = "CAST";

    /**
     * These defaults (STRING, MILLISECONDS, scale 0) are left out of the text form.
     */
    private Type type = Type.STRING;
    private TimeResolution dateResolution = TimeResolution.MILLISECONDS;
    private int scale = 0;

    /**
     * Constructor
     * @param fieldName the field name to use.
     * @param type the target data type.
     */
    public Cast(String fieldName, Type type) {
        this(new StoredField(fieldName), type);
    }
    
    /**
     * Constructor
     * @param fieldName the field name to use.
     * @param resolution the date part extracted.
     */
    public Cast(String fieldName, TimeResolution resolution) {
        this(new StoredField(fieldName), resolution);
    }
    
    /**
     * Constructor
     * @param expression the expression to use.
     * @param type the target data type.
     * @param scale the scale to use for a decimal or money.
     */
    public Cast(FieldExpression expression, Type type, int scale) {
        // The scale is set after delegating, because the delegate leaves it at 0.
        this(expression, type);
        this.scale = scale;
    }
    
    /**
     * Constructor
     * @param expression the expression to use.
     * @param type the target data type.
     */
    public Cast(FieldExpression expression, Type type) {
        super(expression);
        // The type is stored as given; no null check is made.
        this.type = type;
    }
    
    /**
     * Constructor
     * @param expression the expression to use.
     * @param resolution the date part extracted.
     */
    public Cast(FieldExpression expression, TimeResolution resolution) {
        // Casting to a time resolution implies a DATE target.
        this(expression, Type.DATE, resolution);
    }
    
    /**
     * Constructor
     * @param expression the expression to use.
     * @param type the target data type.
     * @param resolution the date part extracted.
     */
    public Cast(FieldExpression expression, Type type, TimeResolution resolution) {
        super(expression);
        this.type = type;
        this.dateResolution = resolution;
    }

    @Override
    public Type getType(Schema schema) {
        return type;
    }
    
    /**
     * Gets the target data type
     * @return the data type, defaults to STRING.
     */
    public Type getType() {
        return type;
    }
    
    /**
     * Sets the target data type.
     * @param type the type to set, which may be null.
     */
    public void setType(Type type) {
        this.type = type;
    }
    
    /**
     * Gets the scale to use for a decimal or money type
     * @return the scale, defaults to 0.
     */
    public int getScale() {
        return scale;
    }
    
    /**
     * Sets the scale to use for a decimal or money type.
     * @param value the scale to set.
     */
    public void setScale(int value) {
        this.scale = value;
    }
    
    /**
     * Gets the date time part.
     * @return the date time part.
     */
    public TimeResolution getDateResolution() {
        return dateResolution;
    }
    
    /**
     * Set the date time part
     * @param value the new date time part to use.
     */
    public void setDateResolution(TimeResolution value) {
        this.dateResolution = value;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append("CAST(");
        mode.toString(buffer, expression);
        buffer.append(" as ").append(type);
        // A resolution suffix is written only when it is not MILLISECONDS, as "as
        // TYPE.RESOLUTION".
        if (dateResolution != TimeResolution.MILLISECONDS) {
            buffer.append('.').append(dateResolution);
        }
        // A scale of 2 is written as "(*,2)", the same form valueOf reads back.
        if (scale != 0) {
            buffer.append("(*,").append(scale).append(')');
        }
        buffer.append(')');
    }
    
    @Override
    public int hashCode() {
        // Only the type is hashed; casts equal under equals always share a type, so the hash stays
        // consistent.
        return ObjectUtils.hashCode(super.hashCode(), type);
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof Cast) {
            Cast o = (Cast)other;
            return this.type == o.type 
                    && this.dateResolution == o.dateResolution 
                    && this.scale == o.scale
                    && super.equals(other);
        } else {
            return false;
        }
    }
    
    @Override
    public Cast clone() {
        return (Cast)super.clone();
    }
    
    @Override
    protected Cast clone(FieldExpression e) {
        // Resolution and scale are copied by hand because the two-argument constructor resets them
        // to their defaults.
        Cast clone = new Cast(e, type);
        clone.dateResolution = dateResolution;
        clone.scale = scale;
        return clone;
    }
    
    /**
     * Reads "expr AS type[.resolution]" followed by an optional "(*, scale)".
     */
    public static Cast valueOf(StringParser reader) {
        FieldExpression f = parse(reader);
        reader.requireKeyword("AS");
        Cast cast = newCast(f, reader.readString());
        if (reader.expect(TokenType.LPAREN)) {
            reader.requireKeyword("*");
            reader.require(TokenType.COMMA);
            cast.setScale(reader.readInteger());
            reader.require(TokenType.RPAREN);
        }
        return cast;
    }
    
    private static Cast newCast(FieldExpression f, String type) {
        // The text is split at the first dot: the part before names the type and the part after
        // names the resolution. With no dot, the resolution stays MILLISECONDS.
        int dot = type.indexOf('.');
        if (dot < 0) {
            return new Cast(f, Type.fromExternal(type));
        } else {
            Type t = Type.fromExternal(type.substring(0, dot));
            TimeResolution r = TimeResolution.MILLISECONDS.parseTimeResolution(type.substring(dot+1));
            return new Cast(f, t, r);
        }
    }
}
