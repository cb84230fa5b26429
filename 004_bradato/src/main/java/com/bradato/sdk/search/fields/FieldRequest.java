package com.bradato.sdk.search.fields;

import com.bradato.sdk.util.StringParser;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Objects;

/**
 * An expression to be included in the SELECT clause of a query,
 * being only a cloning wrapper around a FieldExpression.
 */
public final class FieldRequest implements Cloneable, Serializable {
    public static final FieldRequest[] EMPTY_ARRAY = new FieldRequest[0];

    private String name = null;
    private FieldExpression field = null;

    public FieldRequest() {
    }

    /**
     * Create a new field request.
     * @param field The field to set.
     */
    public FieldRequest(FieldExpression field) {
        setField(field);
    }

    /**
     * Create a new field request.
     * @param field The expression for the field match.
     * @param name  The name of the field in the result set, if no name is specified then the default name will be used.
     */
    public FieldRequest(FieldExpression field, String name) {
        setName(name);
        setField(field);
    }

    /**
     * Return the name in the result set.  If no name has been set then the default name from the expression will be used.
     * @return Returns the name.
     */
    public String getName() {
        // An explicit name wins, then the expression's default name. With neither, the result is
        // null.
        if (name != null) {
            return name;
        }

        if (field != null) {
            return field.getDefaultName();
        }
        return null;
    }

    /**
     * Sets the name in the result set.
     * @param value The new name.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Return the expression for the field match.
     * @return The expression for the field match.
     */
    public FieldExpression getField() {
        return field;
    }

    /**
     * Set the expression for the field match.
     * @param value The expression for the field match.
     */
    public void setField(FieldExpression value) {
        this.field = value;
    }

    @Override
    public int hashCode() {
        // Uses only field, which stays consistent with equals because equal requests have equal
        // fields.
        return Objects.hashCode(field);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FieldRequest) {
            FieldRequest o = (FieldRequest) other;
            // Compares the raw name, not getName(), so an unnamed request differs from one
            // explicitly given its default name.
            return Objects.equals(name, o.name) && Objects.equals(field, o.field);
        }
        return false;
    }

    @Override
    @JsonValue
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        if (field != null) {
            field.toString(buffer);
        } else {
            // "NULL" parses back as the Null keyword, which again gives a null field.
            buffer.append("NULL");
        }

        // " AS name" is written only for an explicitly set name, so default names are not written
        // out.
        if (name != null) {
            buffer.append(" AS ");
            FieldExpression.quote(buffer, name);
        }
        return buffer.toString();
    }

    @Override
    public FieldRequest clone() {
        try {
            // name is a String and is shared, while field is cloned so later edits to the copy do
            // not reach the original.
            FieldRequest clone = (FieldRequest) super.clone();
            clone.field = field != null ? field.clone() : null;
            return clone;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, since this class implements Cloneable.
            throw new RuntimeException(e);
        }
    }

    /**
     * Construct a FieldRequest from a FieldExpression
     * @param value The expression for the field match.
     * @return a FieldRequest
     */
    public static FieldRequest valueOf(FieldExpression value) {
        return value != null ? new FieldRequest(value) : null;
    }

    /**
     * Construct a FieldRequest from a String
     * @param value A string that can be parsed into a FieldExpression
     * @return a FieldRequest
     */
    @JsonCreator
    public static FieldRequest valueOf(String value) {
        // Paired with the toString @JsonValue form. The whole string must be consumed, so trailing
        // text throws.
        StringParser parser = StringParser.valueOf(value);
        FieldRequest request = valueOf(parser);
        parser.require(StringParser.TokenType.EOS);
        return request;
    }

    public static FieldRequest valueOf(StringParser parser) {
        FieldRequest request = new FieldRequest(FieldExpressions.parse(parser));
        // "x AS total" and "x total" both set the name to "total".
        if (parser.expectKeyword("AS")) {
            request.setName(parser.readString());
        } else if (parser.expect(StringParser.TokenType.STRING)) {
            request.setName(parser.getString());
        }
        return request;
    }
}
