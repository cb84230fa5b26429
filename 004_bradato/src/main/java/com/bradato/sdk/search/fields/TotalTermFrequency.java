package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

import java.util.Objects;

/**
 * Field expression that returns the total count of occurrences of the specified
 * <code>fieldname</code> term in all indexed documents.
 */
public final class TotalTermFrequency extends FieldExpression
{
	//
	// Attributes
	//
	
	private String fieldName;


	/**
	 * Constructs a new <code>TotalTermFrequency</code> field expression with the given
	 * field name.
	 * 
	 * @param fieldName the field containing the term whose frequency to return
	 */
	public TotalTermFrequency(String fieldName)
	{
		setFieldName(fieldName);
	}

	
	//
	// FieldExpression
	//

	@Override
	public String getFieldName()
	{
		return fieldName;
	}

	/**
	 * Sets the field name.
	 *
	 * @param value the field name
	 */
	public void setFieldName(String value)
	{
		this.fieldName = (value != null ? value : "");
	}

	@Override
	public boolean hasChildren()
	{
		return false;
	}

	@Override
	public boolean isConstant()
	{
		// Reports true because the value is an index-wide total, the same for every document.
		return true;
	}

	@Override
	public SchemaField.Type getType(Schema schema)
	{
		return SchemaField.Type.LONG;
	}


	//
	// toString
	//

	@Override
	protected void toString(StringBuilder buffer, StringMode mode)
	{
		buffer.append("TotalTermFrequency(");
		quote(buffer, fieldName);
		buffer.append(')');
	}
	
	
	//
	// Object
	//

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof TotalTermFrequency)
		{
			TotalTermFrequency o = (TotalTermFrequency)other;
			return Objects.equals(fieldName, o.fieldName);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// This cannot throw on null because the setter stores "" in place of null.
		return fieldName.hashCode() ^ super.hashCode();
	}


	/**
	 * Parses a string into a TotalTermFrequency
	 *
	 * @param parser the parser
	 * @return the TotalTermFrequency
	 */
	public static TotalTermFrequency valueOf(StringParser parser)
	{
		return new TotalTermFrequency(parser.readString());
	}
}
