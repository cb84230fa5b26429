package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

import java.util.Objects;

/**
 * Field expression that returns array of TermStats objects for the specified <code>fieldname</code>.
 * The TermStats class looks like this:
 * 
 * <pre>
 * public class TermStats
 * {
 *     public BytesRef term;
 *     public long docFreq;
 *     public long totalTermFreq;
 * }
 * </pre>
 */
public class TermVector extends FieldExpression
{
	///////////////////////////////////////////////////////////////////////////
	// Attributes
	//

	private String fieldName = "";


	//////////////////////////////////////////////////////////////////////////
	// Constructor
	//

	/**
	 * Constructs a new <code>TermVector</code> field expression with the
	 * given field name.
	 * 
	 * @param fieldName the field to return sorted distinct terms for
	 */
	public TermVector(String fieldName)
	{
		// A null name is stored as "", so fieldName is never null and hashCode cannot throw.
		setFieldName(fieldName);
	}


	//
	// FieldExpression
	//

	@Override
	public boolean isConstant()
	{
		return false;
	}

	@Override
	public SchemaField.Type getType(Schema schema)
	{
		return SchemaField.Type.STRING;
	}

	@Override
	public String getFieldName()
	{
		return fieldName;
	}

	@Override
	public boolean hasChildren()
	{
		// A term vector is a leaf and has no child expressions.
		return false;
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


	//
	// toString
	//

	@Override
	public void toString(StringBuilder buffer, StringMode mode)
	{
		buffer.append("TERMVECTOR(");
		// Mode is ignored, so ALIAS and full forms print the same text.
		quote(buffer, fieldName);
		buffer.append(')');
	}


	//
	// Object
	//

	@Override
	public boolean equals(Object other)
	{
		// Equality and hash both depend only on fieldName, so the two stay consistent.
		return ((other instanceof TermVector) && Objects.equals(fieldName, ((TermVector)other).fieldName));
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(fieldName);
	}


	//
	// parse
	//

	public static TermVector valueOf(StringParser parser)
	{
		return new TermVector(parser.readString());
	}
}
