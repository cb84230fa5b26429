package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.StringParser.TokenType;
import com.bradato.util.ObjectUtils;

/**
 * Perform basic arithmetic operations on two expressions.
 */
public final class BinaryMathExpression extends BinaryFieldExpression {
    
    public enum Method {
        
        // Arithmetic methods
        ADD,
        SUBTRACT,
        MULTIPLY,
        DIVIDE,
        MOD,
        ATAN2,
        LOG,
        POW,
        MIN2,
        MAX2,
        
        // bit-wise methods
        BITAND,
        BITOR,
        BITXOR,
        BITANDNOT;
        
        /**
         * Reads "a, b", then an optional multi-value mode; without one, TRUNCATE is used.
         */
        public BinaryMathExpression parse(StringParser parser) {
            FieldExpression a = FieldExpressions.parse(parser);
            parser.require(TokenType.COMMA);
            FieldExpression b = FieldExpressions.parse(parser);
            return new BinaryMathExpression(this, a, b, DEFAULT_MULTI_VALUE_MODE.parseOptional(parser));
        }

        /**
         * Folds to the left: ADD(a, b, c) becomes ADD(ADD(a, b), c). A single argument is returned
         * as is, not wrapped, and every node gets the default mode.
         */
        public FieldExpression parseMultiary(StringParser parser) {
            FieldExpression result = FieldExpressions.parse(parser);
            while (parser.expect(TokenType.COMMA)) {
                result = new BinaryMathExpression(this, result, FieldExpressions.parse(parser));
            }
            return result;
        }
    }
    
    public static final MultiValueMode DEFAULT_MULTI_VALUE_MODE = MultiValueMode.TRUNCATE;
    
    private Method method = Method.ADD;
    private MultiValueMode multiValueMode = DEFAULT_MULTI_VALUE_MODE;
    
    
    /**
     * Constructor.
     * @param method the method.
     * @param x the left operand.
     * @param y the right operand.
     * @throws IllegalArgumentException if the method is null
     */
    public BinaryMathExpression(Method method, FieldExpression x, FieldExpression y) {
        this(method, x, y, DEFAULT_MULTI_VALUE_MODE);
    }
    
    /**
     * Constructor.
     * @param method the method.
     * @param x the left operand.
     * @param y the right operand.
     * @param mode the multi-value mode.
     * @throws IllegalArgumentException if the method or mode is null
     */
    public BinaryMathExpression(Method method, FieldExpression x, FieldExpression y, MultiValueMode mode) {
        super(x, y);
        if (method == null) {
            throw new IllegalArgumentException("method cannot be null");
        }
        this.method = method;
        // The mode goes through the setter so a null mode is rejected here too.
        setMultiValueMode(mode);
    }
    
    @Override
    public Type getType(Schema schema) {
        switch (method) {
        // ATAN2 and LOG are always DOUBLE.
        case ATAN2:
            return Type.DOUBLE;
        case LOG:
            return Type.DOUBLE;
        // POW is DECIMAL if either side is DECIMAL, otherwise DOUBLE, even for two INTEGERs. A
        // missing side counts as non-decimal.
        case POW:
            Type xt = arg0 != null ? arg0.getType(schema) : null;
            Type yt = arg1 != null ? arg1.getType(schema) : null;
            if (xt == Type.DECIMAL || yt == Type.DECIMAL) {
                return Type.DECIMAL;
            } else {
                return Type.DOUBLE;
            }
        // Otherwise the wider operand type wins, and a missing operand counts as DOUBLE. For
        // example, INTEGER and FLOAT give FLOAT. On a tie, including two non-numeric types, the
        // right operand's type is returned.
        default:
            xt = arg0 != null ? arg0.getType(schema) : Type.DOUBLE;
            yt = arg1 != null ? arg1.getType(schema) : Type.DOUBLE;
            return ordinal(xt) > ordinal(yt) ? xt : yt;
        }
    }
    
    /**
     * Ranks numeric types from narrowest to widest. Every other type is -1, so it loses to any
     * numeric operand.
     */
    private int ordinal(Type type) {
        switch (type) {
        case INTEGER:
            return 0;
        case LONG:
            return 1;
        case MONEY:
            return 2;
        case DECIMAL:
            return 3;
        case FLOAT:
            return 4;
        case DOUBLE:
            return 5;
        default:
            return -1;
        }
    }
    
    /**
     * Gets the method to perform this operation.
     * @return the method, ADD by default.
     */
    public Method getMethod() {
        return method;
    }
    
    /**
     * Gets the multi-value mode to use.
     * @return the mode, TRUNCATE by default.
     */
    public MultiValueMode getMultiValueMode() {
        return multiValueMode;
    }
    
    /**
     * Sets the multi-value mode to use.
     * @param mode the mode, must not be null.
     * @throws IllegalArgumentException if the mode is null
     */
    public void setMultiValueMode(MultiValueMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("mode cannot be null");
        }
        multiValueMode = mode;
    }
    
    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append(method).append('(');
        mode.toString(buffer, arg0);
        buffer.append(", ");
        mode.toString(buffer, arg1);
        // The mode is written only when it is not the default, so the text stays in the
        // two-argument form that parse reads back with TRUNCATE.
        if (multiValueMode != DEFAULT_MULTI_VALUE_MODE) {
            buffer.append(", ").append(multiValueMode);
        }
        buffer.append(')');
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof BinaryMathExpression) {
            BinaryMathExpression o = (BinaryMathExpression)other;
            // Two expressions with the same operands but different methods or modes are not equal.
            return this.method == o.method 
                    && this.multiValueMode == o.multiValueMode
                    && super.equals(other);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, method);
        hash = ObjectUtils.hashCode(hash, multiValueMode);
        return hash;
    }
    
    @Override
    public BinaryMathExpression clone() {
        return (BinaryMathExpression)super.clone();
    }
    
    @Override
    protected BinaryMathExpression clone(FieldExpression x, FieldExpression y) {
        // Keeps both the method and the mode on the copy.
        return new BinaryMathExpression(method, x, y, multiValueMode);
    }
}
