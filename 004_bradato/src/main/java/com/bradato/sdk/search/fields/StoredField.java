/*
 * Refers to a stored field by name and resolves its type from a schema, with the special name
 * .score treated as a float. toString emits the bare name for aliases and a quoted name otherwise.
 * valueOf accepts an optional trailing boolean and discards it.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;

import java.util.Objects;

public class StoredField extends FieldExpression {
	private String fieldName = ""; //$NON-NLS-1$

	public StoredField(String fieldName) {
		setFieldName(fieldName);
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public SchemaField.Type getType(Schema schema) {
		if (".score".equals(fieldName)) { //$NON-NLS-1$
			return SchemaField.Type.FLOAT;
		}
		// Any other name needs a non-null schema, and a name the schema lacks falls back to
		// STRING.
		SchemaField field = schema.getField(fieldName);
		return field != null ? field.getType() : SchemaField.Type.STRING;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	public void setFieldName(String value) {
		fieldName = value != null ? value : ""; //$NON-NLS-1$
	}

	@Override
	public void toString(StringBuilder buffer, StringMode mode) {
		if (mode == StringMode.ALIAS) {
			buffer.append(fieldName);
		} else {
			quoteFieldName(buffer, fieldName);
		}
	}

	/**
	 * An empty name prints as two single quotes and * stays bare. A keyword is wrapped in single
	 * quotes directly, and every other name goes to the shared quoting routine.
	 */
	protected static void quoteFieldName(StringBuilder buffer, String fieldName) {
		if (fieldName.length() == 0) {
			buffer.append("''"); //$NON-NLS-1$
		} else if ("*".equals(fieldName)) //$NON-NLS-1$
		{
			buffer.append("*"); //$NON-NLS-1$
		} else if (FieldExpressions.isKeyword(fieldName)) {
			buffer.append('\'').append(fieldName).append('\'');
		} else {
			ModelStringUtils.quoteFieldName(buffer, fieldName, '\'');
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof StoredField && Objects.equals(fieldName, ((StoredField) other).fieldName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(fieldName);
	}

	public static StoredField valueOf(StringParser reader) {
		String fieldName = reader.readString();
		if (reader.expect(StringParser.TokenType.COMMA)) {
			reader.readBoolean();
		}
		return new StoredField(fieldName);
	}

}
