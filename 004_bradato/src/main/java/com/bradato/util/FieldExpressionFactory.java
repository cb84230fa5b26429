/*
 * Offers one method per kind of field expression, each constructing the node that the text parser
 * builds for the same call, plus two static parse methods that hand text or a reader to
 * FieldExpressions. The class has no fields, so one shared instance comes from getInstance; the
 * constructor is protected, so subclasses can extend it. No builder checks its arguments; each
 * passes them straight to the node's constructor, so whatever that constructor accepts or rejects
 * applies here too.
 */
package com.bradato.util;

import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.fields.AggregateExpression;
import com.bradato.sdk.search.fields.BinaryMathExpression;
import com.bradato.sdk.search.fields.BooleanExpression;
import com.bradato.sdk.search.fields.Cast;
import com.bradato.sdk.search.fields.Compare;
import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.DateAdd;
import com.bradato.sdk.search.fields.DateDiff;
import com.bradato.sdk.search.fields.DateExtract;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldExpressions;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.fields.Trim;
import com.bradato.sdk.search.fields.UnaryMathExpression;
import com.bradato.sdk.util.CalendarField;
import com.bradato.sdk.util.StringParser;

import java.math.BigDecimal;

/**
 * Parses field expressions and builds them in code, each builder making the expression that the
 * parser makes for the same text.
 */
public class FieldExpressionFactory {
    /**
     * Created when the class loads; since the factory has no fields, this one instance can serve
     * every caller.
     */
    private static final FieldExpressionFactory INSTANCE = new FieldExpressionFactory();

    protected FieldExpressionFactory() {
    }

    public static FieldExpressionFactory getInstance() {
        return INSTANCE;
    }

    /** The expression of the text, or null for null. */
    public static FieldExpression parseFieldExpression(String value) {
        // Static, unlike the builders, so parsing needs no instance; both forms only delegate to
        // FieldExpressions.
        return FieldExpressions.parse(value);
    }

    /** The expression at the reader's position. */
    public static FieldExpression parseFieldExpression(StringParser reader) {
        // Starts at the reader's current position, so an expression can be read out of a longer
        // text; how far the reader is moved is decided by FieldExpressions.
        return FieldExpressions.parse(reader);
    }

    //
    // Fields and constants
    //

    /** The stored field of the name, as the bare name parses. */
    public StoredField field(String name) {
        return new StoredField(name);
    }

    /** The constant of a value of one of the types that {@link Constant} holds. */
    public Constant constant(Object value) {
        // Goes through Constant.valueOf, whereas decimal calls the constructor with a BigDecimal
        // built from the text.
        return Constant.valueOf(value);
    }

    /** The decimal constant of the text, as DECIMAL(text) parses. */
    public Constant decimal(String value) {
        // new BigDecimal keeps the text's digits and scale, so 1.50 stays 1.50 with scale 2 rather
        // than becoming a double; text that is not a number throws NumberFormatException.
        return new Constant(new BigDecimal(value));
    }

    /** CAST(expression as DECIMAL(*, scale)). */
    public Cast toDecimal(FieldExpression expression, int scale) {
        // Wraps the expression in a Cast to DECIMAL with the given scale; a scale of 2, for
        // example, asks for two digits after the point.
        return new Cast(expression, SchemaField.Type.DECIMAL, scale);
    }

    //
    // Aggregates
    //

    public AggregateExpression avg(String fieldName) {
        // Aggregates come in two forms, over a field by its name or over any expression; of these
        // builders only avg and last offer the expression form.
        return new AggregateExpression(AggregateExpression.Method.AVG, fieldName);
    }

    public AggregateExpression avg(FieldExpression expression) {
        return new AggregateExpression(AggregateExpression.Method.AVG, expression);
    }

    public AggregateExpression min(String fieldName) {
        // min and max here take one field and build aggregates; the two-operand minimum and
        // maximum are min2 and max2 below.
        return new AggregateExpression(AggregateExpression.Method.MIN, fieldName);
    }

    public AggregateExpression max(String fieldName) {
        return new AggregateExpression(AggregateExpression.Method.MAX, fieldName);
    }

    public AggregateExpression sum(String fieldName) {
        return new AggregateExpression(AggregateExpression.Method.SUM, fieldName);
    }

    public AggregateExpression stdev(String fieldName) {
        return new AggregateExpression(AggregateExpression.Method.STDEV, fieldName);
    }

    public AggregateExpression count(String fieldName) {
        return new AggregateExpression(AggregateExpression.Method.COUNT, fieldName);
    }

    public AggregateExpression first(String fieldName) {
        return new AggregateExpression(AggregateExpression.Method.FIRST, fieldName);
    }

    public AggregateExpression last(String fieldName) {
        return new AggregateExpression(AggregateExpression.Method.LAST, fieldName);
    }

    public AggregateExpression last(FieldExpression expression) {
        return new AggregateExpression(AggregateExpression.Method.LAST, expression);
    }

    //
    // Arithmetic of two operands
    //

    public BinaryMathExpression add(FieldExpression x, FieldExpression y) {
        // x is always stored as the first operand and y as the second; for subtract, divide and
        // mod the order changes the result.
        return new BinaryMathExpression(BinaryMathExpression.Method.ADD, x, y);
    }

    public BinaryMathExpression subtract(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.SUBTRACT, x, y);
    }

    public BinaryMathExpression multiply(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.MULTIPLY, x, y);
    }

    public BinaryMathExpression divide(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.DIVIDE, x, y);
    }

    public BinaryMathExpression mod(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.MOD, x, y);
    }

    /** The greater of two values, as MAX(x, y) parses. */
    public BinaryMathExpression max2(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.MAX2, x, y);
    }

    /** The lesser of two values, as MIN(x, y) parses. */
    public BinaryMathExpression min2(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.MIN2, x, y);
    }

    /**
     * The bit builders accept any two expressions; whether the operands must be integers is left
     * to BinaryMathExpression.
     */
    public BinaryMathExpression bitand(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.BITAND, x, y);
    }

    public BinaryMathExpression bitor(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.BITOR, x, y);
    }

    public BinaryMathExpression bitxor(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.BITXOR, x, y);
    }

    public BinaryMathExpression bitandnot(FieldExpression x, FieldExpression y) {
        return new BinaryMathExpression(BinaryMathExpression.Method.BITANDNOT, x, y);
    }

    //
    // Functions of one operand
    //

    public UnaryMathExpression abs(FieldExpression expression) {
        // abs, exp and bitnot take an expression, while the functions from radians to cot below
        // take only a field name.
        return new UnaryMathExpression(UnaryMathExpression.Method.ABS, expression);
    }

    public UnaryMathExpression exp(FieldExpression expression) {
        return new UnaryMathExpression(UnaryMathExpression.Method.EXP, expression);
    }

    public UnaryMathExpression bitnot(FieldExpression expression) {
        return new UnaryMathExpression(UnaryMathExpression.Method.BITNOT, expression);
    }

    public UnaryMathExpression radians(String fieldName) {
        return new UnaryMathExpression(UnaryMathExpression.Method.RADIANS, fieldName);
    }

    public UnaryMathExpression degrees(String fieldName) {
        return new UnaryMathExpression(UnaryMathExpression.Method.DEGREES, fieldName);
    }

    public UnaryMathExpression ceiling(String fieldName) {
        return new UnaryMathExpression(UnaryMathExpression.Method.CEILING, fieldName);
    }

    public UnaryMathExpression floor(String fieldName) {
        return new UnaryMathExpression(UnaryMathExpression.Method.FLOOR, fieldName);
    }

    public UnaryMathExpression round(String fieldName) {
        return new UnaryMathExpression(UnaryMathExpression.Method.ROUND, fieldName);
    }

    public UnaryMathExpression sign(String fieldName) {
        return new UnaryMathExpression(UnaryMathExpression.Method.SIGN, fieldName);
    }

    public UnaryMathExpression cot(String fieldName) {
        return new UnaryMathExpression(UnaryMathExpression.Method.COT, fieldName);
    }

    /** A random number from the seed, as RANDOM(long(seed)) parses. */
    public UnaryMathExpression rand(long seed) {
        // Unlike the other unary builders, the operand here is not a field but a constant built
        // from the seed.
        return new UnaryMathExpression(UnaryMathExpression.Method.RANDOM, new Constant(seed));
    }

    //
    // Dates
    //

    public DateExtract hour(FieldExpression expression) {
        // Each extract builder pairs one CalendarField with the date expression; the field chosen
        // decides which part of the date is returned.
        return new DateExtract(CalendarField.HOUR, expression);
    }

    public DateExtract minute(FieldExpression expression) {
        return new DateExtract(CalendarField.MINUTE, expression);
    }

    public DateExtract second(FieldExpression expression) {
        return new DateExtract(CalendarField.SECOND, expression);
    }

    public DateExtract year(FieldExpression expression) {
        return new DateExtract(CalendarField.YEAR, expression);
    }

    public DateExtract quarter(FieldExpression expression) {
        return new DateExtract(CalendarField.QUARTER, expression);
    }

    public DateExtract month(FieldExpression expression) {
        return new DateExtract(CalendarField.MONTH, expression);
    }

    public DateExtract week(FieldExpression expression) {
        return new DateExtract(CalendarField.WEEK, expression);
    }

    public DateExtract dayOfMonth(FieldExpression expression) {
        return new DateExtract(CalendarField.DAYOFMONTH, expression);
    }

    public DateExtract dayOfWeek(FieldExpression expression) {
        return new DateExtract(CalendarField.DAYOFWEEK, expression);
    }

    public DateExtract dayOfYear(FieldExpression expression) {
        return new DateExtract(CalendarField.DAYOFYEAR, expression);
    }

    /** The date plus the amount of the calendar field's units. */
    public DateAdd dateAdd(CalendarField field, FieldExpression date, FieldExpression amount) {
        // The argument order is field, date, amount, so dateAdd(CalendarField.MONTH, d, c) with c
        // the constant 2 moves d by two months.
        return new DateAdd(field, date, amount);
    }

    /** The difference of two dates in the calendar field's units. */
    public DateDiff dateDiff(CalendarField field, FieldExpression a, FieldExpression b) {
        // a and b are stored in the order given, so dateDiff(f, a, b) and dateDiff(f, b, a) build
        // different nodes.
        return new DateDiff(field, a, b);
    }

    //
    // Comparisons and logic
    //

    public Compare eq(FieldExpression x, FieldExpression y) {
        // Each comparison builder fixes one Compare.Operator and keeps x on the left and y on the
        // right; lt(x, y) and gt(y, x) therefore use different operators.
        return new Compare(Compare.Operator.EQ, x, y);
    }

    public Compare lt(FieldExpression x, FieldExpression y) {
        return new Compare(Compare.Operator.LT, x, y);
    }

    public Compare gt(FieldExpression x, FieldExpression y) {
        return new Compare(Compare.Operator.GT, x, y);
    }

    public Compare le(FieldExpression x, FieldExpression y) {
        return new Compare(Compare.Operator.LE, x, y);
    }

    public Compare ge(FieldExpression x, FieldExpression y) {
        return new Compare(Compare.Operator.GE, x, y);
    }

    public Compare ne(FieldExpression x, FieldExpression y) {
        return new Compare(Compare.Operator.NE, x, y);
    }

    public BooleanExpression and(FieldExpression... args) {
        // The varargs reach BooleanExpression as one array in the order given, empty when no
        // argument is passed; how many operands each operator accepts is decided by
        // BooleanExpression, which also holds for not below.
        return new BooleanExpression(BooleanExpression.Operator.AND, args);
    }

    public BooleanExpression or(FieldExpression... args) {
        return new BooleanExpression(BooleanExpression.Operator.OR, args);
    }

    public BooleanExpression not(FieldExpression... args) {
        return new BooleanExpression(BooleanExpression.Operator.NOT, args);
    }

    //
    // Strings
    //

    /** The text without the spaces at both ends. */
    public Trim trim(FieldExpression expression) {
        // A null remove string selects the default of trimming spaces; the two-argument forms pass
        // the caller's string instead.
        return new Trim(Trim.Mode.BOTH, expression, null);
    }

    /** The text without the remove string at both ends. */
    public Trim trim(FieldExpression expression, String remove) {
        return new Trim(Trim.Mode.BOTH, expression, remove);
    }

    public Trim ltrim(FieldExpression expression) {
        // ltrim and rtrim differ from trim only in the mode: LEADING strips the start and TRAILING
        // the end.
        return new Trim(Trim.Mode.LEADING, expression, null);
    }

    public Trim ltrim(FieldExpression expression, String remove) {
        return new Trim(Trim.Mode.LEADING, expression, remove);
    }

    public Trim rtrim(FieldExpression expression) {
        return new Trim(Trim.Mode.TRAILING, expression, null);
    }

    public Trim rtrim(FieldExpression expression, String remove) {
        return new Trim(Trim.Mode.TRAILING, expression, remove);
    }
}
