package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

import java.util.Objects;

/**
 * 
 * Provides the length of the specified field.
 *
 */
public class FieldLength extends FieldExpression {
    
    /**
     * Create a new field length with the specified field name.
     * @param fieldName field name
     */
    public FieldLength(String fieldName) {
        // Field initializers run before the constructor body, so this value replaces the ""
        // default.
        setFieldName(fieldName);
    }

    private String fieldName = "";
    
    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        // The result is always FLOAT, whatever the schema says about the field.
        return SchemaField.Type.FLOAT;
    }

    /**
     * Return the name of the field this expression is for.
     * @return Returns the fieldName.
     */
    @Override
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Set the name of the field this expression is for.
     * @param value The field to set.
     */
    public void setFieldName(String value) {
        // Null is stored as "", so fieldName is never null.
        this.fieldName = value != null ? value : "";
    }

    @Override
    public void toString(StringBuilder buffer, StringMode mode) {
        // The FIELDLENGTH(...) form parses back through the "fieldlength" registration in
        // FieldExpressions.
        buffer.append("FIELDLENGTH(");
        quote(buffer, fieldName);
        buffer.append(')');
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldLength && Objects.equals(this.fieldName, ((FieldLength) other).fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fieldName);
    }

    public static FieldLength valueOf(StringParser parser) {
        // Reads the single field-name argument. The caller consumes the closing ')'.
        return new FieldLength(parser.readString());
    }
}
