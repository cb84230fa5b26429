package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;

/**
 * Represents the field length score for a given field.
 */
public class FieldLengthScore extends FieldExpression {
	
	/** The name of the field */
	private String fieldName = "";
	
	/**
	 * Constructs a new expression with the given field argument.
	 * @param fieldName The name of the field
	 */
	public FieldLengthScore(String fieldName) {
    	// A null alias is passed on to the two-argument constructor.
    	this(fieldName, null);
    }
	
	/**
	 * Constructs a new expression with the given field argument.
	 * @param fieldName The name of the field
	 * @param alias The alias of this expression as it appears in the post-processed display.
	 */
	public FieldLengthScore(String fieldName, String alias) {
		// The alias goes to the base class; the field name is held here.
		super(alias);
		this.setFieldName(fieldName);
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#isConstant()
	 */
	@Override
	public boolean isConstant() {
		// The result depends on each document's field, so the expression is never constant.
		return false;
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#hasChildren()
	 */
	@Override
	public boolean hasChildren() {
		return false;
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#getType(com.bradato.sdk.schema.Schema)
	 */
	@Override
	public SchemaField.Type getType(Schema schema) {
		// The result is always FLOAT, whatever the schema or field type.
		return SchemaField.Type.FLOAT;
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#getFieldName()
	 */
	@Override
	public String getFieldName() {
		return this.fieldName;
	}
	
	/**
	 * Sets the field name argument of this expression.
	 * @param value The new field name argument
	 */
	public void setFieldName(String value) {
		// The field name is never null, so equality and hashing need no null checks; null is
		// stored as an empty string.
		this.fieldName = (value != null) ? value : "";
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#toString(java.lang.StringBuilder, com.bradato.sdk.search.fields.FieldExpression.StringMode)
	 */
	@Override
	public void toString(StringBuilder buffer, StringMode mode) {
		// Renders as FIELDLENGTHSCORE(...) with the field name quoted inside.
		buffer.append("FIELDLENGTHSCORE(");
		quote(buffer, this.fieldName);
		buffer.append(')');
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#rewriteChildren(com.bradato.util.FieldExpressionHandler)
	 */
	@Override
	public FieldExpression rewriteChildren(FieldExpressionHandler handler) {
		// There are no child expressions, so the handler is never applied.
		return this;
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#equalsIgnoreAlias(com.bradato.sdk.search.fields.FieldExpression)
	 */
	@Override
	public boolean equalsIgnoreAlias(FieldExpression other) {
		// The alias is ignored; two instances match when their field names are equal.
		return (other instanceof FieldLengthScore) 
				&& ObjectUtils.equals(this.fieldName, ((FieldLengthScore) other).fieldName);
	}
	
	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#hashCode()
	 */
	public int hashCode() {
		// The base hash is combined with the field name, which equality compares.
		return ObjectUtils.hashCode(super.hashCode(), this.fieldName);
	}
}
