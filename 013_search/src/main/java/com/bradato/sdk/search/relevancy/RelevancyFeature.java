package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.fields.FieldExpression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a field expression as a feature in a Relevancy Model.
 */
public class RelevancyFeature implements Cloneable, Serializable {

	/** The name of this feature */
	private String name;
	
	/** The value of this feature */
	private FieldExpression field;
	
	/**
	 * Constructs a new relevancy feature with the given name and value.
	 * @param name The name of the feature
	 * @param field The field definition
	 */		
	public RelevancyFeature(String name, FieldExpression field) {
		this.name = name;
		// A null field is accepted, but toString then fails because it dereferences the field.
		this.field = field;
	}
	
	/**
	 * @return The name of this feature
	 */	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Sets the name of this relevancy feature.
	 * @param value The new name
	 */	
	public void setName(String value) {
		this.name = value;
	}
	
	/**
	 * @return The field (value) of this feature
	 */	
	public FieldExpression getField() {
		return this.field;
	}
	
	/**
	 * Sets the field (value) of this relevancy feature.
	 * @param value The new field definition
	 */	
	public void setField(FieldExpression value) {
		this.field = value;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// The output has the form feature(name, alias), using the expression's default alias.
		buffer.append("feature(")
			.append(this.name).append(", ")
			.append(this.field.getDefaultName())
			.append(")");
		return buffer.toString();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Only the name is hashed, which stays consistent with equals because it compares both
		// name and field.
		return Objects.hashCode(this.name);
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		if ( other instanceof RelevancyFeature ) {
			RelevancyFeature o = (RelevancyFeature) other;
			return Objects.equals(this.name, o.name) && Objects.equals(this.field, o.field);
		} else {
			return false;
		}
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public RelevancyFeature clone() {
		try {
			RelevancyFeature clone = (RelevancyFeature) super.clone();
			// The expression is deep copied so the clone can be edited on its own.
			clone.field = (this.field != null) ? this.field.clone() : null;
			return clone;
		} catch ( CloneNotSupportedException e ) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Convenience function to clone a list of relevancy features. If a null value is encountered then a null value is added to the list. 
	 * @param value The original list
	 * @return A new list with clones of all values of the original list
	 */
	public static List<RelevancyFeature> clone(List<RelevancyFeature> value) {
		// A null list gives null. Otherwise the result has the same size and order, with null
		// entries kept in their positions.
		if ( value != null ) {
			List<RelevancyFeature> clone = new ArrayList<RelevancyFeature>(value.size());
			for ( RelevancyFeature f : value ) {
				RelevancyFeature c = (f != null) ? f.clone() : null;
				clone.add(c);
			}
			return clone;
		}
		return null;
	}
}
