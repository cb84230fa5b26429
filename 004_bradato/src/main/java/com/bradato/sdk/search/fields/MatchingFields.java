package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * A special method that indicates a value that will be replaced,
 * optionally identified by a label.
 */
public class MatchingFields extends FieldExpression {

    private static final int DEFAULT_MINIMUM_BOOST = -1;

    /**
     * Null means no label, and toString then writes empty parentheses.
     */
    private String label = null;

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String value)
    {
        this.label = value;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }
    
    @Override
    public boolean isConstant()
    {
        // Never constant, since the value is a placeholder that gets replaced.
        return false;
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.STRING;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode strmode) {
        if(label == null) {
            buffer.append("MATCHINGFIELDS()");
        } else {
            buffer.append("MATCHINGFIELDS(");
            // The label is quoted, so valueOf can read it back as one string.
            ModelStringUtils.quote(buffer, label);
            buffer.append(')');
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof MatchingFields) {
            MatchingFields o = (MatchingFields) other;
            // Only the label decides equality, so two unlabeled instances are equal.
            return Objects.equals(label, o.label);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), label);
    }

    /**
     * Parse an instance of this class, reading its label.
     * @param reader Input stream from which to read.
     * @return The parsed instance.
     */
    public static MatchingFields valueOf(StringParser reader) {
        MatchingFields output = new MatchingFields();
        // Reads one string token as the label.
        output.setLabel(reader.readString());
        return output;
    }

}
