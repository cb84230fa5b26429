package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.FieldExpression;

/**
 * Gets the value of a field for a document and multiplies it by a user-supplied parameter.
 */
public class CategoryBoostFeature extends RelevancyFeatureDef {
	private FieldExpression field;

	public CategoryBoostFeature(String name, FieldExpression field) {
		super(name);
		setField(field);
	}

	/**
	 * Get the expression that identifies the field.
	 * 
	 * @return Usually a FieldName, but a Constant is also permitted. In either case the value must
	 *         be an integer.
	 */
	public FieldExpression getField() {
		return field;
	}

	/**
	 * Set the expression that identifies the field.
	 * 
	 * @param value Usually a FieldName, but a Constant is also permitted. In either case the value
	 *        must be an integer. A {@code null} value is replaced by a constant 0.
	 */
	public void setField(FieldExpression value) {
		// A null argument becomes a constant 0, so the field is never null; equals and clone
		// dereference it without checking.
		this.field = (value != null) ? (value) : (new Constant(0));
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("{ \"type\" : \"categoryBoost\", \"name\" : \"").append(getName()).append("\", \"field\" : \"").append(field).append("\" }");
		return buffer.toString();
	}

	@Override
	public int hashCode() {
		// The field is left out of the hash. Features that differ only in their field therefore
		// share a hash code.
		return super.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof CategoryBoostFeature && super.equals(other)) {
			return field.equals(((CategoryBoostFeature)other).field);
		}
		return false;
	}

	@Override
	public CategoryBoostFeature clone() {
		CategoryBoostFeature clone = (CategoryBoostFeature)super.clone();
		// The expression is cloned, so changing the clone's field does not reach the original.
		clone.field = field.clone();
		return clone;
	}

}
