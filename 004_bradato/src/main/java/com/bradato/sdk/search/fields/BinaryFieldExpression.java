package com.bradato.sdk.search.fields;

import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.util.ObjectUtils;

import java.util.Objects;
import java.util.function.Function;

/**
 * Represents an expression that takes two arguments.
 */
public abstract class BinaryFieldExpression extends FieldExpression {
    
    /**
     * Either argument may be null; the methods below allow for that.
     */
    protected FieldExpression arg0 = null;
    protected FieldExpression arg1 = null;
    
    public BinaryFieldExpression() {
    }
    
    public BinaryFieldExpression(FieldExpression x, FieldExpression y) {
        this.arg0 = x;
        this.arg1 = y;
    }
    
    @Override
    public boolean isConstant() {
        // A missing argument makes the expression non-constant.
        return arg0 != null && arg1 != null && arg0.isConstant() && arg1.isConstant();
    }
    
    /**
     * Gets the first left argument of the operator
     * @return an expression representing the input to the function, may be null.
     */
    public FieldExpression getFirstArgument() {
        return arg0;
    }
    
    /**
     * Sets the first argument to the function.
     * @param value the new argument, may be null.
     */
    public void setFirstArgument(FieldExpression value) {
        this.arg0 = value;
    }
    
    /**
     * Gets the second right argument of the operator
     * @return an expression representing the input to the function, may be null.
     */
    public FieldExpression getSecondArgument() {
        return arg1;
    }
    
    /**
     * Sets the second argument to the function.
     * @param value the new argument, may be null.
     */
    public void setSecondArgument(FieldExpression value) {
        this.arg1 = value;
    }
    
    @Override
    public boolean hasChildren() {
        // Always true, even when both arguments are null.
        return true;
    }

    @Override
    public void rewrite(QueryHandler handler, boolean recursive) {
        // The left argument is rewritten before the right.
        rewrite(handler, recursive, arg0);
        rewrite(handler, recursive, arg1);
    }  

    @Override
    public FieldExpression forEachField(Function<FieldExpression, FieldExpression> handler) {
        FieldExpression x = apply(handler, arg0);
        FieldExpression y = apply(handler, arg1);
        // The test is by identity, not equals: if the handler returned both arguments unchanged,
        // this node is reused rather than copied.
        return (x == arg0 && y == arg1) ? this : clone(x, y);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof BinaryFieldExpression) {
            BinaryFieldExpression o = (BinaryFieldExpression)other;
            // Only the arguments are compared here, and two null arguments count as equal;
            // subclasses add their own fields.
            return Objects.equals(this.arg0, o.arg0) 
                    && Objects.equals(this.arg1, o.arg1);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, arg0);
        hash = ObjectUtils.hashCode(hash, arg1);
        return hash;
    }
    
    @Override
    public BinaryFieldExpression clone() {
        BinaryFieldExpression clone = (BinaryFieldExpression)super.clone();
        // super.clone() copies references only, so each non-null argument is cloned to keep the
        // copy from sharing subtrees.
        if (arg0 != null) {
            clone.arg0 = arg0.clone();
        }
        if (arg1 != null) {
            clone.arg1 = arg1.clone();
        }
        return clone;
    }
    
    /**
     * Clones this expression with the given expression arguments.
     * @param x the X expression to use in the new clone.
     * @param y the Y expression to use in the new clone.
     * @return a clone of this expression with the given X and Y sub expressions.
     */
    protected abstract FieldExpression clone(FieldExpression x, FieldExpression y);
}
