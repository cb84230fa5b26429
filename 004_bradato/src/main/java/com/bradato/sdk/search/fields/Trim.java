package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * <code>Trim</code> represents a string whose leading, trailing, or both,
 * whitespace has been removed.
 */
public class Trim extends UnaryFieldExpression
{
	public enum Mode
	{
		BOTH,
		LEADING,
		TRAILING;
		
		public Trim parse(StringParser parser)
		{
			// The optional second argument, after a comma, overrides the default space as the
			// character string to remove.
			FieldExpression input = FieldExpressions.parse(parser);
			String remstr = null;
			if (parser.expect(StringParser.TokenType.COMMA))
			{
				remstr = parser.readString();
			}
			return new Trim(this, input, remstr);
		}
	}
	
	//
	// Attributes
	//
	
    private Mode mode = Mode.BOTH;
    /**
     * null means trim the default space character.
     */
    private String remstr = null;

    
	/**
	 * Constructs a new <code>Trim</code> field expression with the given
	 * field expression to trim.
	 * 
	 * @param input a <code>FieldExpression</code> to trim
	 */
    public Trim(FieldExpression input)
	{
		this(Mode.BOTH, input, null);
	}
    

	/**
	 * Constructs a new <code>Trim</code> field expression.
	 * 
	 * @param mode the trim mode
	 * @param input a <code>FieldExpression</code> to trim
	 * @param remstr an optional remove-string override for the default space
	 */
    public Trim(Mode mode, FieldExpression input, String remstr)
	{
		super(input);
		this.mode = mode;
		this.remstr = remstr;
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
	// Trim
	//

    /**
     * Retrieves the current trim mode. Default {@link Mode#BOTH}.
     * 
     * @return the mode
     */
    public Mode getMode()
    {
    	return mode;
    }

    /**
     * Sets the current trim mode.
     * 
     * @param value the mode
     */
    public void setMode(Mode value)
    {
    	mode = value;
    }

    /**
     * Gets the optional "remove string" that overrides the default space character when trimming.
     * 
     * @return the remove string, or <code>null</code> for default
     */
    public String getRemoveString()
    {
    	return remstr;
    }

    /**
     * Sets the optional "remove string" to override the default space character when trimming.
     * 
     * @param value the remove string, or <code>null</code> for default
     */
    public void setRemoveString(String value)
    {
    	remstr = value;
    }


	//
	// toString
	//

	@Override
	protected void toString(StringBuilder buffer, StringMode strmode)
	{
		// The mode picks the function name, so parsing a printed LTRIM or RTRIM gives back the
		// same mode; any other mode prints as TRIM.
		if (mode == Mode.LEADING) 	{buffer.append("LTRIM(");}
		else if (mode == Mode.TRAILING) 					{buffer.append("RTRIM(");}
		else 													{buffer.append("TRIM(");}
		strmode.toString(buffer, expression);
		// remstr is written only when set, so a default trim prints as a single argument.
		if (remstr != null) {buffer.append(','); ModelStringUtils.quote(buffer, remstr);}
		buffer.append(')');
	}
	
	
	//
	// Object
	//

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		hash = ObjectUtils.hashCode(hash, mode);
		hash = ObjectUtils.hashCode(hash, remstr);
		return hash;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (other instanceof Trim)
		{
			Trim o = (Trim)other;
			return ((mode == o.mode) && Objects.equals(remstr, o.remstr) && super.equals(other));
		}
		return false;
	}
	
	@Override
	public Trim clone()
	{
		return (Trim)super.clone();
	}
	
	@Override
	protected Trim clone(FieldExpression input)
	{
		// The new parent is used while mode and remstr are carried over.
		return new Trim(mode, input, remstr);
	}


}
