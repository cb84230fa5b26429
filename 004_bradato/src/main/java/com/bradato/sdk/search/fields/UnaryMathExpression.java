/*
 * Applies one single-argument math function, chosen from the Method enum, to one operand
 * expression. Each enum constant parses its own operand and builds the expression. getType derives
 * the result type from the operand's type, and toString writes the constant's name around the
 * operand. Equality, hashing and clone(FieldExpression) all carry the method along with the
 * inherited operand.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

/**
 * <code>UnaryMathExpression</code> represents a single-operand function of a field expression. The
 * single-operand functions apply abs, sign, trigonometry, logarithms.
 */
public final class UnaryMathExpression extends UnaryFieldExpression
{
	public enum Method
	{
		DEGREES,
		RADIANS,
		ABS,
		ACOS,
		ASIN,
		ATAN,
		COS,
		LN,
		SQRT,
		SIN,
		TAN,
		COT,
		SIGN,
		CEILING,
		FLOOR,
		ROUND,
		RANDOM,
		BITNOT,
		EXP;
		
		/**
		 * Called on a constant that has already been read, such as SQRT, to parse its single
		 * operand from the parser.
		 */
		public UnaryMathExpression parse(StringParser parser)
		{
			return new UnaryMathExpression(this, FieldExpressions.parse(parser));
		}
	}
	
	//
	// Attributes
	//
	
	private Method method = Method.ABS;


	//
	// Constructor
	//
	
	public UnaryMathExpression(Method method, String fieldName)
	{
		this(method, new StoredField(fieldName));
	}
	
	public UnaryMathExpression(Method method, FieldExpression expression)
	{
		super(expression);
		// Rejects null so that getType's switch and toString can use method directly.
		if (method == null) throw new IllegalArgumentException("method cannot be null");
		this.method = method;
	}
	
	
	//
	// FieldExpression
	//
	
	@Override
	public SchemaField.Type getType(Schema schema)
	{
		if (expression != null)
		{
			SchemaField.Type type = expression.getType(schema);
			// Example: ABS over an INTEGER operand stays INTEGER, while SQRT over INTEGER falls to
			// the default branch and gives DOUBLE.
			switch(method)
			{
				case ABS:									return type;
				case CEILING: 						return type;
				case FLOOR: 							return type;
				case ROUND:								return type;
				case SIGN:								return SchemaField.Type.INTEGER;
				case RANDOM:							return SchemaField.Type.DOUBLE;
				case DEGREES:
				// POINT operands stay POINT; any other operand type gives DOUBLE.
				case RADIANS: return (type == SchemaField.Type.POINT ? SchemaField.Type.POINT : SchemaField.Type.DOUBLE);
				default:																	return SchemaField.Type.DOUBLE;
			}
		}
		// With no operand, the type is DOUBLE.
		return SchemaField.Type.DOUBLE;
	}
	
	@Override
	public boolean isConstant()
	{
		// RANDOM is never constant, even when its operand is.
		return (method == Method.RANDOM ? false : super.isConstant());
	}

    
	//
	// UnaryMathExpression
	//

    /**
     * Retrieves the current math method.
     * 
     * @return the method
     */
    public Method getMethod()
    {
    	return method;
    }
    

	//
	// toString
	//

	@Override
	protected void toString(StringBuilder buffer, StringMode mode)
	{
		buffer.append(method.toString()).append('(');
		mode.toString(buffer, expression);
		buffer.append(')');
	}
	
	
	//
	// Object
	//
	
	@Override
	public boolean equals(Object other)
	{
		return ((other instanceof UnaryMathExpression) && (method == ((UnaryMathExpression)other).method) && super.equals(other));
	}
    
	@Override
	public int hashCode()
	{
		return ObjectUtils.hashCode(super.hashCode(), method);
	}
	
	@Override
	public UnaryMathExpression clone()
	{
		return (UnaryMathExpression)super.clone();
	}
	
	@Override
	protected UnaryMathExpression clone(FieldExpression e)
	{
		// Used by forEachField when the handler replaces the operand; the new expression keeps
		// this method.
		return new UnaryMathExpression(method, e);
	}
}
