/*
 * Represents a call to a named user-defined function with an ordered list of field-expression
 * arguments and a map of named scalar parameters. Arguments sit in a growable array where only the
 * first size slots count, so every loop stops at size rather than args.length. Parameters go in
 * through typed setters that drop nulls and narrow whole numbers, and come out through overloads
 * that fall back to a default when the stored value has another type. valueOf reads the function
 * name, then comma-separated items that are either name=value parameters or nested expressions, a
 * layout like the one toString writes. The result type is looked up by name in the schema, with
 * STRING as the fallback.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.schema.UserDefinedFieldDef;
import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.DateUtils;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Applies a user-defined field (UDF) function to zero or more field
 * expressions.
 */
public class UserDefinedField extends FieldExpression {
    private String name;
    /**
     * Backing array; after addArgument grows it, it can be longer than size, and the slots from
     * index size onward are spare capacity.
     */
    private FieldExpression[] args = EMPTY_ARRAY;
    /**
     * Number of valid entries at the front of args.
     */
    private int size = 0;
    /**
     * Holds only the String, Boolean, Date and Number values the setters allow; nulls are never
     * stored because setParameterInternal removes the key instead.
     */
    private Map<String, Serializable> parameters = new HashMap<>();

    /** Creates a user-defined field with no parameters and no arguments. */
    public UserDefinedField(final String name) {
        // Uses the main constructor so the null-name check and argument setup run in one place.
        this(name, EMPTY_ARRAY);
    }

    /** Creates a user-defined field for the specified field expressions. */
    public UserDefinedField(final String name, final FieldExpression... args) {
        // setName rejects null, so name is never null afterwards, and equals relies on that when
        // it calls name.equals.
        setName(name);
        setArguments(args);
    }

    /** Returns the user defined field name. */
    public String getName() {
        return name;
    }

    /** Changes the user defined field name. */
    public void setName(final String value) {
        if (value != null) {
            this.name = value;
        } else {
            throw new IllegalArgumentException("Name cannot be null");
        }
    }

    /** Returns a <b>modifiable</b> copy of the field expression argument list. */
    public List<FieldExpression> getArguments() {
        // Copies only the first size entries so spare capacity never appears; changes to the
        // returned list do not affect this expression.
        final List<FieldExpression> result = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            result.add(args[i]);
        }
        return result;
    }

    /**
     * Changes the function arguments in this field expression.
     */
    public void setArguments(final List<FieldExpression> value) {
        // A null list is treated as no arguments.
        this.setArguments((value != null) ? value.toArray(EMPTY_ARRAY) : EMPTY_ARRAY);
    }

    /**
     * Changes the function arguments in this field expression.
     */
    public void setArguments(final FieldExpression... value) {
        if (value == null || value.length == 0) {
            args = EMPTY_ARRAY;
            size = 0;
        } else {
            // Copies the caller's array so later changes to it do not alter this expression; the
            // new array is exactly full.
            args = Arrays.copyOf(value, value.length);
            size = value.length;
        }
    }

    /** Adds the {@code value} as a function argument in this field expression. */
    public UserDefinedField addArgument(final FieldExpression value) {
        // When full, the array grows to 2n+1, so an empty array goes to 1, then 3, then 7 slots;
        // the copy is always a new array, so the shared EMPTY_ARRAY is never written to.
        if (args.length == size) {
            args = Arrays.copyOf(args, args.length * 2 + 1);
        }
        this.args[size] = value;
        this.size++;
        return this;
    }

    /** Returns the parameter value for <code>parameter</code>. */
    public Object getParameter(final String parameter) {
        // Returns null when the parameter is absent.
        return parameters.get(parameter);
    }

    /** Returns the parameter value for <code>parameter</code>. */
    public String getParameter(final String parameter, final String defaultValue) {
        final Object value = getParameter(parameter);
        // Any stored type is turned into text, so a stored Integer 5 gives "5".
        return (value != null) ? value.toString() : defaultValue;
    }

    /** Returns the parameter value for <code>parameter</code>. */
    public Date getParameter(final String parameter, final Date defaultValue) {
        final Object value = getParameter(parameter);
        // Only a stored Date is returned; a string that looks like a date is not parsed and yields
        // the default.
        return (value instanceof Date) ? (Date)value : defaultValue;
    }

    /** Returns the parameter value for <code>parameter</code>. */
    public int getParameter(final String parameter, final int defaultValue) {
        final Object value = getParameter(parameter);
        // Any Number is narrowed with intValue, so a stored BigDecimal 2.9 yields 2.
        return (value instanceof Number) ? ((Number)value).intValue() : defaultValue;
    }

    /** Returns the parameter value for <code>parameter</code>. */
    public long getParameter(final String parameter, final long defaultValue) {
        final Object value = getParameter(parameter);
        return (value instanceof Number) ? ((Number)value).longValue() : defaultValue;
    }

    /** Returns the parameter value for <code>parameter</code>. */
    public double getParameter(final String parameter, final double defaultValue) {
        final Object value = getParameter(parameter);
        return (value instanceof Number) ? ((Number)value).doubleValue() : defaultValue;
    }

    /** Returns the parameter value for <code>parameter</code>. */
    public boolean getParameter(final String parameter, final boolean defaultValue) {
        final Object value = getParameter(parameter);
        // Only a stored Boolean counts; the string "true" yields the default.
        return (value instanceof Boolean) ? (Boolean)value : defaultValue;
    }

    /** Change the parameter for the named parameter. */
    public UserDefinedField setParameter(final String name, final String value) {
        setParameterInternal(name, value);
        return this;
    }

    /** Change the parameter for the named parameter. */
    public UserDefinedField setParameter(final String name, final Boolean value) {
        setParameterInternal(name, value);
        return this;
    }

    /** Change the parameter for the named parameter. */
    public UserDefinedField setParameter(final String name, final Date value) {
        setParameterInternal(name, value);
        return this;
    }

    /** Change the parameter for the named parameter. */
    public UserDefinedField setParameter(final String name, final Number value) {
        // Whole numbers are narrowed first, so 5L and a BigDecimal 5 are both stored as Integer 5
        // and compare equal in equals and hashCode.
        setParameterInternal(name, coerce(value));
        return this;
    }

    /** Remove the parameter for the named field. */
    public UserDefinedField removeParameter(final String name) {
        parameters.remove(name);
        return this;
    }

    /**
     * A null value removes the key, which keeps nulls out of the map; toString depends on that
     * when it calls value.toString().
     */
    private void setParameterInternal(final String name, final Serializable value) {
        if (value != null) {
            parameters.put(name, value);
        } else {
            parameters.remove(name);
        }
    }

    @Override
    public boolean hasChildren() {
        // Reports children even when there are no arguments.
        return true;
    }

    @Override
    public boolean isConstant() {
        // Reports non-constant even when there are no arguments or every argument is constant.
        return false;
    }

    @Override
    public SchemaField.Type getType(final Schema schema) {
        // A name the schema does not know gives STRING.
        final UserDefinedFieldDef udf = schema.getUserDefinedField(name);
        return (udf != null) ? udf.getType() : SchemaField.Type.STRING;
    }

    @Override
    public void rewrite(final QueryHandler handler, final boolean rewriteStoredFields) {
        // Only arguments are rewritten; parameters are left as they are.
        for (int i = 0; i < size; ++i) {
            rewrite(handler, rewriteStoredFields, args[i]);
        }
    }

    @Override
    public FieldExpression forEachField(final Function<FieldExpression, FieldExpression> handler) {
        // Stays null while the handler returns the same instance for every argument, in which case
        // this object is returned with nothing allocated.
        FieldExpression[] rewrite = null;
        for (int i = 0; i < size; ++i) {
            final FieldExpression arg = apply(handler, args[i]);
            if (arg != args[i]) {
                // The copy is made at the first changed argument and trimmed to size; the other
                // slots keep the original arguments.
                rewrite = (rewrite != null) ? rewrite : Arrays.copyOf(args, size);
                rewrite[i] = arg;
            }
        }
        if (rewrite != null) {
            // The clone shares the name and gets its own parameter map, so later parameter changes
            // on either side do not reach the other, though the values are the same objects.
            final UserDefinedField clone = (UserDefinedField)super.clone();
            clone.args = rewrite;
            clone.size = rewrite.length;
            clone.parameters = new HashMap<>();
            for (final Map.Entry<String,Serializable> entry : parameters.entrySet()) {
                clone.parameters.put(entry.getKey(), entry.getValue());
            }
            return clone;
        }
        return this;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof UserDefinedField) {
            final UserDefinedField that = (UserDefinedField)obj;
            // Compares name, argument count, each argument up to size with spare capacity ignored,
            // and then the parameters with map equality, where order does not matter.
            if (this.name.equals(that.name) && this.size == that.size) {
                for (int i = 0; i < size; ++i) {
                    if (!Objects.equals(this.args[i], that.args[i])) return false;
                }
                return this.parameters.equals(that.parameters);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes in the same parts equals compares; argument order affects the hash, and slots past
        // size are left out.
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, name);
        hash = ObjectUtils.hashCode(hash, parameters);
        for (int i = 0; i < size; ++i) {
            hash = ObjectUtils.hashCode(hash, args[i]);
        }
        return hash;
    }

    @Override
    protected void toString(final StringBuilder buffer, final StringMode mode) {
        // Writes the quoted name, then each argument, then each parameter as key=value, all
        // separated by commas; parameter order follows HashMap iteration and is not fixed.
        buffer.append("UDF(");
        ModelStringUtils.quoteFieldName(buffer, this.getName());
        for (int i = 0; i < size; ++i) {
            buffer.append(", ");
            mode.toString(buffer, args[i]);
        }
        for (final Map.Entry<String,Serializable> entry : parameters.entrySet()) {
            final Object value = entry.getValue();
            buffer.append(", ");
            ModelStringUtils.quoteFieldName(buffer, entry.getKey());
            buffer.append('=');
            if (value instanceof BigDecimal) {
                // toPlainString avoids exponent notation, so a BigDecimal 1E+3 is written as 1000.
                buffer.append(((BigDecimal)value).toPlainString());
            } else if (value instanceof Number) {
                buffer.append(value);
            } else if (value instanceof Boolean) {
                if ((Boolean)value) {
                    buffer.append("true");
                } else {
                    buffer.append("false");
                }
            } else if (value instanceof Date) {
                buffer.append(BradatoDateFormat.formatMillisecondsOptional((Date)value));
            } else { // assume everything else is a string
                // Every other stored value is a String and is written quoted.
                ModelStringUtils.quote(buffer, value.toString());
            }
        }
        buffer.append(")");
    }

    @Override
    public UserDefinedField clone() {
        final UserDefinedField clone = (UserDefinedField)super.clone();
        // Deep copy: each argument is cloned into an array trimmed to size, and zero arguments
        // reuse EMPTY_ARRAY.
        clone.args = (size != 0) ? new FieldExpression[size] : EMPTY_ARRAY;
        for (int i = 0; i < size; ++i) {
            clone.args[i] = args[i].clone();
        }
        // New map with the same value objects, so parameter changes on the clone do not reach this
        // instance.
        clone.parameters = new HashMap<>();
        for (final Map.Entry<String,Serializable> entry : parameters.entrySet()) {
            clone.parameters.put(entry.getKey(), entry.getValue());
        }
        return clone;
    }

    /**
     * Long 42 becomes Integer 42 and 3000000000L stays Long; a BigDecimal of scale 0 becomes
     * Integer if it fits, else Long, else stays itself, so 7 gives Integer and 5000000000 gives
     * Long. A BigDecimal with a nonzero scale, such as 2.50 or 1E+3, stays unchanged, as do other
     * Number types such as Double.
     */
    private static Number coerce(final Number value) {
        // -- if value is an integer, use an integer
        if (value instanceof Long) {
            final long i = value.longValue();
            if (i >= (long)Integer.MIN_VALUE && i <= (long)Integer.MAX_VALUE) {
                return (int)i;
            }
        } else if (value instanceof BigDecimal) {
            final BigDecimal decimal = (BigDecimal)value;
            if (decimal.scale() == 0) {
                try {
                    return decimal.intValueExact();
                } catch (final ArithmeticException e) {
                    try {
                        return decimal.longValueExact();
                    } catch (final ArithmeticException f) {
                        return value;
                    }
                }
            }
        }
        return value;
    }

    @SuppressWarnings("fallthrough")
    private static SchemaField.Type validateType(final SchemaField.Type value) {
        if (value != null) {
            switch (value) {
            case BOOLEAN:
            case FLOAT:
            case DOUBLE:
            case INTEGER:
            case LONG:
            case STRING:
            case POINT:
            case SHAPE:
            case DECIMAL:
            case DATE: return value;
            default: throw new IllegalArgumentException("type cannot be " + value);
            }
        } else {
            throw new IllegalArgumentException("type cannot be null");
        }
    }

    /** Create a field expression, as described by <code>parser</code>. */
    public static UserDefinedField valueOf(final StringParser parser) {
        // The first token is the function name.
        final UserDefinedField udf = new UserDefinedField(parser.readString());
        // Each comma starts either a parameter (name=value) or an argument expression, and parsing
        // stops at the first token that is not a comma.
        while (parser.expect(StringParser.TokenType.COMMA)) {
            if (parser.expectParameterName()) {
                final String key = parser.getString();
                parser.require(StringParser.TokenType.EQ);
                // Value kinds are tried in this order: quoted string, TRUE, FALSE, integer, float,
                // date, and anything else is read with readString.
                if (parser.expectQuotedString()) {
                    udf.setParameter(key, parser.getString());
                } else if (parser.expectKeyword("TRUE")) {
                    udf.setParameter(key, true);
                } else if (parser.expectKeyword("FALSE")) {
                    udf.setParameter(key, false);
                } else if (parser.expect(StringParser.TokenType.INTEGER)) {
                    // Integer and float tokens both go through the Number setter, so an integer
                    // token that fits in an int is stored as an Integer after coerce.
                    udf.setParameter(key, parser.getDecimal());
                } else if (parser.expect(StringParser.TokenType.FLOAT)) {
                    udf.setParameter(key, parser.getDecimal());
                } else if (parser.expect(StringParser.TokenType.DATE)) {
                    // Date values are read in UTC.
                    udf.setParameter(key, parser.getDate(DateUtils.UTC));
                } else {
                    udf.setParameter(key, parser.readString());
                }
            } else {
                // Anything that is not a parameter name is parsed as a nested field expression and
                // appended.
                udf.addArgument(FieldExpression.parse(parser));
            }
        }
        return udf;
    }
}
