package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.FieldExpression;

/**
 * Relevancy feature based on the value of a field.
 */
public class FieldFeature extends RelevancyFeatureDef {

    /**
     * The field to use.
     */
    private FieldExpression field;

    public FieldFeature(String name, FieldExpression field) {
        super(name);
        setField(field);
    }

    /**
     * Returns the field expression of this feature.
     */
    public FieldExpression getField() {
        return field;
    }

    /**
     * Sets the field expression; null is replaced by a zero constant.
     */
    public void setField(FieldExpression value) {
        // Keeps field non-null so hashCode, equals and clone can dereference it without checks.
        field = (value != null) ? value : new Constant(0);
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ field.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if ( other instanceof FieldFeature && super.equals(other) ) {
            return field.equals(((FieldFeature)other).field);
        }

        return false;
    }

    /**
     * Clones this object
     */
    @Override
    public FieldFeature clone() {
        FieldFeature clone;

        clone = (FieldFeature)super.clone();
        // Deep-copies the expression so changes to the clone's field do not reach this feature.
        clone.field = this.field.clone();

        return clone;
    }
}
