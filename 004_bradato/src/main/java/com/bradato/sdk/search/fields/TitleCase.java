package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

/**
 * <code>TitleCase</code> represents a field that has been title-cased and stripped of unimportant words.
 */
public class TitleCase extends UnaryFieldExpression
{
	/**
	 * Constructs a new <code>TitleCase</code> field expression with the given
	 * field name to title-case.
	 * 
	 * @param fieldName the name of the field to title-case
	 */
	public TitleCase(String fieldName)
	{
		// A plain field name is wrapped as a StoredField, just as in Teaser.
		this(new StoredField(fieldName));
	}

	/**
	 * Constructs a new <code>TitleCase</code> field expression with the given
	 * field expression to title-case.
	 * 
	 * @param expression a <code>FieldExpression</code> to title-case
	 */
	public TitleCase(FieldExpression expression)
	{
		super(expression);
	}
	
	//
	// FieldExpression
	//

	@Override
	public SchemaField.Type getType(Schema schema)
	{
		return SchemaField.Type.STRING;
	}

	
	//
	// toString
	//

	@Override
	protected void toString(StringBuilder buffer, StringMode mode)
	{
		buffer.append("TITLE(");
		mode.toString(buffer, expression);
		buffer.append(')');
	}
	
	
	//
	// Object
	//

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		// The class check stops a TitleCase from equaling another unary type over the same parent.
		return ((other instanceof TitleCase) && super.equals(other));
	}

	@Override
	public TitleCase clone()
	{
		return (TitleCase)super.clone();
	}
	
	@Override
	protected TitleCase clone(FieldExpression e)
	{
		// Used by forEachField to rebuild this node with a replaced parent.
		return new TitleCase(e);
	}


	//
	// parse
	//

	public static TitleCase valueOf(StringParser parser)
	{
		return new TitleCase(parse(parser));
	}
}
