package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

import java.util.Objects;

/**
 * Field expression that returns the total count of occurrences of the fields in the given scope in
 * all indexed documents. This total count can be a sum or the sum of squares of the individual
 * term frequencies for the specified fields
 */
public final class TotalScopeFrequency extends FieldExpression {
	/** The field name. */
	private String fieldName;
	/** The scope. */
	private String scope;

	/**
	 * Constructs a new <code>TotalScopeFrequency</code> field expression with the given field name.
	 *
	 * @param fieldName the fields to find the total count for
	 * @param scope the scope to find the final count.  See {@link #getScope()}
	 */
	public TotalScopeFrequency(String fieldName, String scope) {
		// Both setters turn null into "", so neither value is ever null.
		setFieldName(fieldName);
		setScope(scope);
	}

	@Override
	public String getFieldName() {
		return this.fieldName;
	}

	/**
	 * Sets the field name.
	 *
	 * @param value the field name
	 */
	public void setFieldName(String value) {
		this.fieldName = (value != null ? value : "");
	}

	/**
	 * Gets the scope for this field
	 * @return the scope the total will be calculated for.  It can be a full scope name or a pipe (|) delimited
	 * list of fields and boosts.
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * Sets the scope.
	 *
	 * @param value the scope to find the total.  Can be a full scope name or a pipe (|) delimited
	 * list of fields and boosts.
	 */
	public void setScope(String value) {
		this.scope = (value != null ? value : "");
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public boolean isConstant() {
		// Reports true: the value is a total over the index, not a per-document value.
		return true;
	}

	@Override
	public SchemaField.Type getType(Schema schema) {
		return SchemaField.Type.LONG;
	}

	@Override
	protected void toString(StringBuilder buffer, StringMode mode) {
		buffer.append("TotalScopeFrequency(");
		quote(buffer, fieldName);
		buffer.append(", ");
		// The scope is quoted like fieldName, so that valueOf reads it back the same way.
		quote(buffer, scope);
		buffer.append(')');
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof TotalScopeFrequency) {
			TotalScopeFrequency o = (TotalScopeFrequency)other;
			return Objects.equals(fieldName, o.fieldName) && Objects.equals(scope, o.scope);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash ignores fieldName and scope, which is still consistent with equals, only
		// coarser.
		return super.hashCode();
	}

	/**
	 * Parses a string into a TotalScopeFrequency
	 *
	 * @param reader the reader
	 * @return the TotalScopeFrequency
	 */
	public static TotalScopeFrequency valueOf(StringParser reader) {
		// The expected syntax is fieldName, comma, scope; a missing comma fails in require.
		String fieldName = reader.readString();
		reader.require(StringParser.TokenType.COMMA);
		String scope = reader.readString();
		return new TotalScopeFrequency(fieldName, scope);
	}
}
