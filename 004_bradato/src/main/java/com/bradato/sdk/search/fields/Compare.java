/*
 * Represents a comparison of two field expressions, and the result is always typed as BOOLEAN.
 * Each Operator constant names a comparison. Through its parse method, it also reads the two
 * comma-separated operands from a StringParser and builds the Compare. The operator takes part in
 * equality, hashing, the copy built by clone(x, y) and the OP(a, b) text form. So two comparisons
 * with equal operands but different operators are distinct.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

public final class Compare extends BinaryFieldExpression {
    /**
     * A comparison operator.
     */
    public enum Operator {
        /**
         * Equal To
         */
        EQ,

        /**
         * Less Than
         */
        LT,

        /**
         * Greater Than
         */
        GT,

        /**
         * Less Than Or Equal To
         */
        LE,

        /**
         * Greater Than Or Equal To
         */
        GE,

        /**
         * Not Equal To
         */
        NE;

        /**
         * Reads the operands: one expression, a comma enforced by parser.require, then a second
         * expression, with the receiving constant as the operator.
         */
        public Compare parse(StringParser parser) {
            FieldExpression a = FieldExpressions.parse(parser);
            parser.require(StringParser.TokenType.COMMA);
            FieldExpression b = FieldExpressions.parse(parser);
            return new Compare(this, a, b);
        }
    };

    /**
     * The EQ default is always replaced in the constructor, which rejects null through
     * setOperator.
     */
    private Operator op = Operator.EQ;

    public Compare(Operator op, FieldExpression x, FieldExpression y) {
        super(x, y);
        setOperator(op);
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.BOOLEAN;
    }

    public Operator getOperator() {
        return op;
    }

    public void setOperator(Operator value) {
        if (value == null) {
            throw new IllegalArgumentException("Operator cannot be null.");
        }
        op = value;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        // The enum constant's name serves as the function name, so LE over a and b prints as LE(a,
        // b).
        buffer.append(op).append('(');
        mode.toString(buffer, arg0);
        buffer.append(", ");
        mode.toString(buffer, arg1);
        buffer.append(')');
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Compare) {
            // Operators are compared by identity, which is sound for enum constants, and operand
            // comparison is left to the superclass.
            return (op == ((Compare) other).op) && super.equals(other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), op);
    }

    @Override
    public Compare clone() {
        return (Compare) super.clone();
    }

    @Override
    protected Compare clone(FieldExpression x, FieldExpression y) {
        // Builds a new Compare with the same operator over a replacement pair of operands.
        return new Compare(op, x, y);
    }
}
