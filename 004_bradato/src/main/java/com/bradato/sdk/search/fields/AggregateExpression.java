/*
 * Wraps one field expression in an aggregate method such as AVG, SUM or COUNT so it can be
 * computed over a result set. Each Method constant's parse reads the inner expression through
 * FieldExpressions.parse and wraps it with that method. getType works out the result type from the
 * method and, for AVG and SUM, from the inner expression's type. toString writes METHOD(inner),
 * and equals and hashCode join the method to the inherited handling of the wrapped expression.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

/**
 * Aggregate function performs a calculation on a field in a result set.
 */
public class AggregateExpression extends UnaryFieldExpression {
    
    public enum Method {
        AVG,
        MIN,
        MAX,
        SUM,
        STDEV,
        STDEVP,
        VAR_SAMP,
        VAR_POP,
        COUNT,
        FIRST,
        LAST,
        DISTINCT;
        
        /**
         * Reads the inner expression from the parser and wraps it with this constant as the
         * method.
         */
        public AggregateExpression parse(StringParser parser) {
            return new AggregateExpression(this, FieldExpressions.parse(parser));
        };
    }
    
    /**
     * Every constructor ends in the second one, which replaces this AVG default with a checked
     * non-null method.
     */
    private Method method = Method.AVG;
    
    /**
     * Constructor
     * @param method aggregate method name
     * @param fieldName name of field to aggregate.
     * @throws IllegalArgumentException if the method is null.
     */
    public AggregateExpression(Method method, String fieldName) {
        // A bare field name is wrapped as a StoredField, so both constructors share the null check
        // below.
        this(method, new StoredField(fieldName));
    }
    
    
    /**
     * Constructor
     * @param method aggregate method name
     * @param expression field expression to aggregate.
     * @throws IllegalArgumentException if the method is null.
     */
    public AggregateExpression(Method method, FieldExpression expression) {
        super(expression);
        // Rejecting null here keeps the switch in getType and the append in toString from failing
        // later.
        if (method == null) {
            throw new IllegalArgumentException("method cannot be null");
        }
        this.method = method;
    }
    
    @Override
    public boolean isConstant() {
        // Reported as non-constant whatever the inner expression is.
        return false;
    }
    
    @Override
    public Type getType(Schema schema) {
        // With no inner expression the result falls back to STRING; otherwise the inner type is
        // read once for the AVG and default branches.
        if (expression != null) {
            Type type = expression.getType(schema);
            switch (method) {
                // these all have numeric return results always.
                case COUNT:
                    return Type.LONG;
                case STDEV:
                    return Type.DOUBLE;
                case STDEVP:
                    return Type.DOUBLE;
                case VAR_SAMP:
                    return Type.DOUBLE;
                case VAR_POP:
                    return Type.DOUBLE;
                case AVG:
                    // AVG over MONEY stays MONEY and over DECIMAL stays DECIMAL; over INTEGER, for
                    // example, it becomes DOUBLE.
                    switch (type) {
                    case MONEY:
                        return Type.MONEY;
                    case DECIMAL:
                        return Type.DECIMAL;
                    default:
                        return Type.DOUBLE;
                    }
                // sum depends on the input type
                case SUM:
                    // SUM widens INTEGER to LONG and FLOAT to DOUBLE; any input type not listed
                    // here gives STRING.
                    switch (expression.getType(schema)) {
                    case MONEY:
                        return Type.MONEY;
                    case DECIMAL:
                        return Type.DECIMAL;
                    case INTEGER:
                        return Type.LONG;
                    case LONG:
                        return Type.LONG;
                    case FLOAT:
                        return Type.DOUBLE;
                    case DOUBLE:
                        return Type.DOUBLE;
                    default:
                        return Type.STRING;
                    }
                // MIN, MAX, FIRST, LAST and DISTINCT keep the inner expression's type unchanged.
                default:
                    return type;
            }
        } else {
            return Type.STRING;
        }
    }
    
    /**
     * Gets the method name of this function.
     * @return the method, AVG by default.
     */
    public Method getMethod() {
        return method;
    }
    
    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        // Produces text such as SUM(x); the inner part is written by the given mode.
        buffer.append(method.toString()).append('(');
        mode.toString(buffer, expression);
        buffer.append(')');
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof AggregateExpression) {
            // The method is compared by identity because enum constants are singletons;
            // super.equals compares the wrapped expression.
            return method == ((AggregateExpression)other).method && super.equals(other);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), method);
    }
    
    @Override
    public AggregateExpression clone() {
        return (AggregateExpression)super.clone();
    }
    
    @Override
    protected AggregateExpression clone(FieldExpression e) {
        // Builds a new instance with the same method around the given expression instead of
        // copying this one.
        return new AggregateExpression(method, e);
    }
}
