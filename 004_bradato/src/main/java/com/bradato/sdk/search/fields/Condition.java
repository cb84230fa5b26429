/*
 * Models a three-way conditional printed as IIF(condition, trueValue, falseValue), where any of
 * the three sub-expressions may be null. Its type comes from the two branch types: the wider
 * numeric type is chosen, and STRING is the fallback otherwise. The children are visited in a
 * fixed order, condition then true then false. rewrite hands each child to the handler.
 * forEachField applies a function to each child and returns either this instance or a shallow copy
 * holding the results. clone copies deeply, and valueOf reads three comma-separated expressions
 * from a parser.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.Objects;
import java.util.function.Function;

public class Condition extends FieldExpression {
    /**
     * With the no-arg constructor all three children stay null until the setters fill them.
     */
    protected FieldExpression condition = null;
    protected FieldExpression trueValue = null;
    protected FieldExpression falseValue = null;

    public Condition() {
    }

    public Condition(FieldExpression condition, FieldExpression trueValue, FieldExpression falseValue) {
        this.condition = condition;
        this.trueValue = trueValue;
        this.falseValue = falseValue;
    }

    @Override
    public boolean isConstant() {
        // Constant only when all three parts are constant, as judged by the inherited
        // isConstant(FieldExpression) helper, which also decides how a null part counts.
        return isConstant(condition) && isConstant(trueValue) && isConstant(falseValue);
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        // When both branches exist, equal types are returned directly, and otherwise the types are
        // ranked by ordinal. For example, INTEGER (1) with DOUBLE (6) gives DOUBLE, and BOOLEAN
        // (0) with LONG (2) gives LONG. STRING ranks -1, so STRING with INTEGER gives STRING.
        if (trueValue != null && falseValue != null) {
            SchemaField.Type t = trueValue.getType(schema);
            SchemaField.Type f = falseValue.getType(schema);
            if (t == f) {
                return t;
            }
            int to = ordinal(t);
            int fo = ordinal(f);
            if (to >= 0 && fo >= 0) {
                // Return the wider numeric type.
                return to > fo ? t : f;
            }
            // Mixed non-numeric types fall back to STRING.
            return SchemaField.Type.STRING;
        } else if (trueValue != null) {
            // With one branch missing, the type of the other branch is used as is; with both
            // missing the result is STRING.
            return trueValue.getType(schema);
        } else if (falseValue != null) {
            return falseValue.getType(schema);
        } else {
            return SchemaField.Type.STRING;
        }
    }

    /**
     * Ranks numeric-like types from narrowest to widest, with BOOLEAN lowest, and returns -1 for
     * any other type. Reordering these cases changes which branch type getType picks.
     */
    private int ordinal(SchemaField.Type type) {
        switch (type) {
        case BOOLEAN:
            return 0;
        case INTEGER:
            return 1;
        case LONG:
            return 2;
        case MONEY:
            return 3;
        case DECIMAL:
            return 4;
        case FLOAT:
            return 5;
        case DOUBLE:
            return 6;
        default:
            return -1;
        }
    }

    public FieldExpression getCondition() {
        return condition;
    }

    public void setCondition(FieldExpression value) {
        condition = value;
    }

    public FieldExpression getTrueValue() {
        return trueValue;
    }

    public void setTrueValue(FieldExpression value) {
        trueValue = value;
    }

    public FieldExpression getFalseValue() {
        return falseValue;
    }

    public void setFalseValue(FieldExpression value) {
        falseValue = value;
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public void rewrite(QueryHandler handler, boolean recursive) {
        // Children are passed in condition, true, false order, and the recursive flag is handed on
        // unchanged to each call.
        rewrite(handler, recursive, condition);
        rewrite(handler, recursive, trueValue);
        rewrite(handler, recursive, falseValue);
    }

    @Override
    public FieldExpression forEachField(Function <FieldExpression, FieldExpression> handler) {
        FieldExpression c = apply(handler, condition);
        FieldExpression t = apply(handler, trueValue);
        FieldExpression f = apply(handler, falseValue);
        // Uses reference comparison: if the function returned every child unchanged, the same
        // instance comes back, so callers can detect "no change" by identity.
        if (c == condition && t == trueValue && f == falseValue) {
            return this;
        } else {
            // super.clone() copies only references, unlike clone() below, so the new Condition
            // owns the replaced children while other state is shared.
            Condition clone = (Condition) super.clone();
            clone.condition = c;
            clone.trueValue = t;
            clone.falseValue = f;
            return clone;
        }
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        buffer.append("IIF(");
        mode.toString(buffer, condition);
        buffer.append(", ");
        mode.toString(buffer, trueValue);
        buffer.append(", ");
        mode.toString(buffer, falseValue);
        buffer.append(')');
    }

    @Override
    public final boolean equals(Object other) {
        // Equality looks only at the three children, and a null child matches only a null child;
        // the method is final, so subclasses cannot change this rule.
        if (other instanceof Condition) {
            Condition o = (Condition) other;
            return Objects.equals(condition, o.condition) && Objects.equals(trueValue, o.trueValue) && Objects.equals(falseValue, o.falseValue);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, condition);
        hash = ObjectUtils.hashCode(hash, trueValue);
        hash = ObjectUtils.hashCode(hash, falseValue);
        return hash;
    }

    @Override
    public Condition clone() {
        Condition clone = (Condition) super.clone();
        // Each non-null child is cloned so that the copy can be changed without touching this
        // tree.
        clone.condition = condition != null ? condition.clone() : null;
        clone.trueValue = trueValue != null ? trueValue.clone() : null;
        clone.falseValue = falseValue != null ? falseValue.clone() : null;
        return clone;
    }

    /**
     * Reads condition, comma, true value, comma, false value in the same order that toString
     * writes them inside IIF(...).
     */
    public static Condition valueOf(StringParser reader) {
        FieldExpression c = parse(reader);
        reader.require(StringParser.TokenType.COMMA);
        FieldExpression t = parse(reader);
        reader.require(StringParser.TokenType.COMMA);
        FieldExpression f = parse(reader);
        return new Condition(c, t, f);
    }
}
