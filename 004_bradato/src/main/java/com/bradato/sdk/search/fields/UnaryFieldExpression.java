package com.bradato.sdk.search.fields;

import com.bradato.sdk.search.query.QueryHandler;

import java.util.Objects;
import java.util.function.Function;

/**
 * <code>UnaryFieldExpression</code> represents a field expression function
 * that expects a single field expression argument that is then manipulated in
 * some manner to produce the final computed value. The argument is also known
 * as the parent expression.
 */
public abstract class UnaryFieldExpression extends FieldExpression
{
    //
    // Attributes
    //
    
    /** Parent expression. */
    protected FieldExpression expression = null;

    
    //
    // Constructors
    //

    public UnaryFieldExpression()
    {
    }

    public UnaryFieldExpression(FieldExpression argument)
    {
        this.expression = argument;
    }

    
    //
    // FieldExpression
    //

    @Override
    public boolean isConstant()
    {
        // With no parent, the expression is never constant.
        return (expression != null ? expression.isConstant() : false);
    }

    /**
     * Retrieves the parent expression.
     * 
     * @return the parent expression
     */
    public FieldExpression getExpression()
    {
        return expression;
    }

    /**
     * Replaces the parent expression.
     * 
     * @param expression the new parent expression
     */
    public void setExpression(FieldExpression expression)
    {
        this.expression = expression;
    }

    @Override
    public String getFieldName()
    {
        return (expression != null ? expression.getFieldName() : null);
    }

	@Override
	public boolean hasChildren()
	{
		return true;
	}
    
	
	//
	// QueryHandler
	//

	@Override
	public void rewrite(QueryHandler handler, boolean recursive)
	{
		rewrite(handler, recursive, expression);
	}
    
	
	//
	// FieldHandler
	//

	@Override
	public FieldExpression forEachField(Function<FieldExpression, FieldExpression> handler)
	{
		FieldExpression e = apply(handler, expression);
        // Returns this same node when the handler leaves the parent unchanged, and a copy only
        // when the parent changes.
        return (e == expression ? this : clone(e));
	}
   
	
	//
	// Object
	//
	
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof UnaryFieldExpression)
        {
            // Only the parent is compared here; subclasses add their own class checks and fields
            // on top of this.
            return Objects.equals(this.expression, ((UnaryFieldExpression)other).expression);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(expression);
    }
    
    @Override
    public FieldExpression clone()
    {
        UnaryFieldExpression clone = (UnaryFieldExpression)super.clone();
        // A deep copy of the parent, so changing the clone's subtree does not affect the original.
        if (expression != null) {clone.expression = expression.clone();}
        return clone;
    }
    
    protected FieldExpression clone(FieldExpression e)
    {
        // Unlike clone(), this shares the given expression as is and does not copy it.
        UnaryFieldExpression clone = (UnaryFieldExpression)super.clone();
        clone.expression = e;
        return clone;
    }
}
