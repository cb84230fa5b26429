package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.FieldExpression;

/**
 * Represents a feature in a {@link RelevancyFeatureSet} that will be the value of the given field for each document
 */
public class FieldBoostFeature extends RelevancyFeatureDef {
	
	/** The field definition */
	private FieldExpression field;
	
	/**
	 * Constructs a new relevancy feature with the given field.
	 * @param name The name of the feature
	 * @param field The field definition
	 */		
	public FieldBoostFeature( String name, FieldExpression field) {
		// The field goes through the setter, so a null field is replaced.
		super(name);
		this.setField(field);
	}
	
	/**
	 * @return The field definition
	 */	
	public FieldExpression getField() {
		return this.field;
	}
	
	/**
	 * Sets the field definition of this relevancy feature.
	 * @param value The new field definition
	 */	
	public void setField(FieldExpression value) {
		// The field is never null: a null value becomes Constant(0). This is why hashCode, equals
		// and clone can dereference it without checks.
		this.field = (value != null) ? value : new Constant(0);
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return super.hashCode() ^ this.field.hashCode();
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object other ) {
		if ( other instanceof FieldBoostFeature && super.equals(other) ) {
			// Two features are equal only when their base definitions are equal and their
			// expressions are equal.
			return this.field.equals(((FieldBoostFeature) other).field);
		}
		return false;
	}
	
	/**
	 * @see com.bradato.sdk.search.relevancy.RelevancyFeatureDef#clone()
	 */
	@Override
	public FieldBoostFeature clone() {
		FieldBoostFeature clone = (FieldBoostFeature) super.clone();
		// The expression is deep copied, so changing the clone's field does not touch this
		// feature.
		clone.field = this.field.clone();
		return clone;
	}
}
