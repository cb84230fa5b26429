package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.List;

/**
 * Boolean logic operation on fields.
 * <p>
 * Functions include:
 * <ul>
 * <li><b>AND(X, Y, ...)</b> - Logical AND for all supplied clauses.</li>
 * <li><b>OR(X, Y, ...)</b> - Logical OR for all supplied clauses.</li>
 * <li><b>NOT(X)</b> - Logical NOT for the single clause.</li>
 * </ul>
 */
public class BooleanExpression extends MultiaryFieldExpression {
    
    /**
     * create() gives an expression of this operator with no arguments.
     */
    public enum Operator {
        AND,
        OR,
        NOT;
        
        public BooleanExpression create() {
            return new BooleanExpression(this);
        }

        public BooleanExpression parse(StringParser parser) {
            // Arguments are read from the parser after the empty expression is built.
            BooleanExpression f = create();
            f.setArguments(parser);
            return f;
        }
    }
    
    private Operator op = Operator.AND;
    
    /**
     * Constructor
     * @param op the Boolean operator.
     */
    public BooleanExpression(Operator op) {
        // Starts with no arguments.
        this(op, EMPTY_ARRAY);
    }

    /**
     * Constructor.
     * @param op the operator, cannot be null.
     * @param args a list of argument expressions.
     */
    public BooleanExpression(Operator op, List<FieldExpression> args) {
        super(args);
        // The operator goes through the setter so a null one is rejected.
        setOperator(op);
    }
    
    /**
     * Constructor.
     * @param op the operator, cannot be null.
     * @param args an array of argument expressions.
     */
    public BooleanExpression(Operator op, FieldExpression ...args) {
        super(args);
        setOperator(op);
    }
    
    @Override
    public Type getType(Schema schema) {
        // Always BOOLEAN, whatever the argument types.
        return Type.BOOLEAN;
    }
    
    /**
     * Gets the operator of this expression.
     * @return the operator, AND by default.
     */
    public Operator getOperator() {
        return op;
    }
    
    /**
     * Sets the operator of this expression.
     * @param value the operator, cannot be null.
     * @throws IllegalArgumentException if the operator is null
     */
    public void setOperator(Operator value) {
        if (value == null) {
            throw new IllegalArgumentException("Operator cannot be null.");
        }
        this.op = value;
    }
    
    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append(op.toString()).append('(');
        // An empty argument list prints as "AND()".
        if (args.length > 0) {
            mode.toString(buffer, args[0]);
            for (int i=1; i<args.length; i++) {
                buffer.append(", ");
                mode.toString(buffer, args[i]);
            }
        }
        buffer.append(')');
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof BooleanExpression) {
            // The same arguments under a different operator are not equal.
            return this.op == ((BooleanExpression)other).op && super.equals(other);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), op);
    }
    
    @Override
    public BooleanExpression clone() {
        return (BooleanExpression)super.clone();
    }
    
    @Override
    protected BooleanExpression clone(FieldExpression ...x) {
        // Keeps the operator on the copy.
        return new BooleanExpression(op, x);
    }
}
