/*
 * Holds one literal value for a field expression: a string, number, boolean, date, point, byte
 * array or null. The setters narrow integral values, so a long or zero-scale BigDecimal that fits
 * a smaller type is stored as Integer or Long. This keeps equal numbers equal whichever path built
 * them. The runtime class of the stored value then drives getType, the text form and equality,
 * with byte arrays compared by content. Static factories either wrap an arbitrary Object or read
 * one typed literal from a StringParser.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.geo.Point;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.DateUtils;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

public final class Constant extends FieldExpression {
    /**
     * Lowercase digit table, indexed by a 4-bit value when a byte array is printed.
     */
    private static final char HEX[] = "0123456789abcdef".toCharArray();

    /**
     * Holds one of the types the setters accept, or null; getType, toString and equals branch on
     * its runtime class.
     */
    private Object value;

    /**
     * Leaves the value null, which prints as NULL() and is typed as INTEGER.
     */
    public Constant() {
    }

    public Constant(String value) {
        setValue(value);
    }

    public Constant(BigDecimal value) {
        setValue(value);
    }

    public Constant(Date value) {
        setValue(value);
    }

    public Constant(Point value) {
        setValue(value);
    }

    public Constant(boolean value) {
        setValue(value);
    }

    public Constant(int value) {
        setValue(value);
    }

    public Constant(long value) {
        setValue(value);
    }

    public Constant(float value) {
        setValue(value);
    }

    public Constant(double value) {
        setValue(value);
    }

    public Constant(byte[] value) {
        setValue(value);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        // A null value reports INTEGER, so a bare NULL() counts as a number where types are
        // combined, for example rank 1 in Condition's widening.
        if (value == null) {
            return SchemaField.Type.INTEGER;
        } else if (value instanceof String) {
            return SchemaField.Type.STRING;
        } else if (value instanceof Date) {
            return SchemaField.Type.DATE;
        } else if (value instanceof Point) {
            return SchemaField.Type.POINT;
        } else if (value instanceof Integer) {
            return SchemaField.Type.INTEGER;
        } else if (value instanceof Long) {
            return SchemaField.Type.LONG;
        } else if (value instanceof Float) {
            return SchemaField.Type.FLOAT;
        } else if (value instanceof Double) {
            return SchemaField.Type.DOUBLE;
        } else if (value instanceof Boolean) {
            return SchemaField.Type.BOOLEAN;
        } else if (value instanceof BigDecimal) {
            return SchemaField.Type.DECIMAL;
        } else {
            // it must be a byte[]
            return SchemaField.Type.STRING;
        }
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    public boolean isNull() {
        return value == null;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(BigDecimal value) {
        // Routed through coerceBigDecimal so that whole numbers are stored as Integer or Long.
        this.value = coerceBigDecimal(value);
    }

    public void setValue(Date value) {
        this.value = value;
    }

    public void setValue(Point value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValue(long value) {
        // Stored as an Integer when the value fits, so new Constant(5L) equals new Constant(5).
        this.value = coerceLong(value);
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        if (value == null) {
            buffer.append("NULL()");
        } else if (value instanceof String) {
            ModelStringUtils.quote(buffer, value.toString());
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so a value with scale -3 and unscaled value
            // 1 prints as 1000 rather than 1E+3.
            buffer.append(((BigDecimal) value).toPlainString());
        } else if (value instanceof Date) {
            buffer.append(BradatoDateFormat.formatMillisecondsOptional((Date) value));
        } else if (value instanceof Point) {
            Point p = (Point) value;
            buffer.append("POINT(");
            buffer.append(p.getX()).append(',').append(p.getY());
            buffer.append(')');
        } else if (value instanceof Integer) {
            buffer.append(value);
        } else if (value instanceof Long) {
            buffer.append(value);
        } else if (value instanceof Float) {
            // Float and double values are wrapped as FLOAT(...) and DOUBLE(...), which keeps them
            // apart from each other in the text, while Integer and Long are printed bare.
            buffer.append("FLOAT(").append(value).append(')');
        } else if (value instanceof Double) {
            buffer.append("DOUBLE(").append(value).append(')');
        } else if (value instanceof Boolean) {
            if ((Boolean) value) {
                buffer.append("TRUE");
            } else {
                buffer.append("FALSE");
            }
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            // Each byte becomes two lowercase hex digits after 0x. Masking with 0xFF first turns
            // the signed byte -1 into 255, and both nibbles are 15, which gives ff. The byte 42
            // splits into nibbles 2 and 10, which gives 2a.
            buffer.append("0x");
            for (int i = 0; i < bytes.length; ++i) {
                int b = bytes[i] & 0xFF;
                buffer.append(HEX[(b >> 4) & 0xF]);
                buffer.append(HEX[(b) & 0xF]);
            }
        } else {
            ModelStringUtils.quote(buffer, value.toString());
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Constant) {
            Constant o = (Constant) other;
            // Arrays need Arrays.equals because array equals compares identity; a byte array
            // compared with any other type falls through to Objects.equals and returns false.
            if (value instanceof byte[] && o.value instanceof byte[]) {
                return Arrays.equals((byte[]) value, (byte[]) o.value);
            }
            return Objects.equals(value, o.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Arrays.hashCode keeps the hash consistent with the content-based equality above.
        if (value instanceof byte[]) {
            hash = ObjectUtils.hashCode(hash, Arrays.hashCode((byte[]) value));
        } else {
            hash = ObjectUtils.hashCode(hash, value);
        }
        return hash;
    }

    /**
     * For example, 7L becomes Integer 7, while 3000000000L lies outside the int range and stays a
     * Long.
     */
    private static Number coerceLong(long value) {
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return (int) value;
        }
        return value;
    }

    private static Number coerceBigDecimal(BigDecimal value) {
        // Only scale-0 values are narrowed: 42 becomes Integer 42, 10000000000 becomes a Long, and
        // anything beyond the long range stays a BigDecimal. Values of any other scale, such as
        // 1.50 or 1.0, and null are kept as given.
        if (value != null && value.scale() == 0) {
            try {
                return value.intValueExact();
            } catch (ArithmeticException ie) {
                try {
                    return value.longValueExact();
                } catch (ArithmeticException le) {
                    return value;
                }
            }
        }
        return value;
    }

    /**
     * Boxed numbers are unboxed into the primitive constructors, so a Long value also passes
     * through coerceLong. Null maps to a null String, which gives the NULL() constant. Any other
     * type is rejected with IllegalArgumentException.
     */
    public static Constant valueOf(Object value) {
        if (value instanceof String) {
            return new Constant((String) value);
        } else if (value instanceof BigDecimal) {
            return new Constant((BigDecimal) value);
        } else if (value instanceof Date) {
            return new Constant((Date) value);
        } else if (value instanceof Point) {
            return new Constant((Point) value);
        } else if (value instanceof Integer) {
            return new Constant((Integer) value);
        } else if (value instanceof Long) {
            return new Constant((Long) value);
        } else if (value instanceof Float) {
            return new Constant((Float) value);
        } else if (value instanceof Double) {
            return new Constant((Double) value);
        } else if (value instanceof Boolean) {
            return new Constant((Boolean) value);
        } else if (value instanceof byte[]) {
            return new Constant((byte[]) value);
        } else if (value == null) {
            return new Constant((String) null);
        }
        throw new IllegalArgumentException("Illegal Value: " + value);
    }

    public static Constant dateValue(StringParser parser) {
        // The date is read with DateUtils.UTC passed as its zone.
        return new Constant(parser.readDate(DateUtils.UTC));
    }

    public static Constant stringValue(StringParser parser) {
        return new Constant(parser.readString());
    }

    public static Constant intValue(StringParser parser) {
        return new Constant(parser.readInteger());
    }

    public static Constant longValue(StringParser parser) {
        return new Constant(parser.readLong());
    }

    public static Constant floatValue(StringParser parser) {
        return new Constant(parser.readFloat());
    }

    public static Constant doubleValue(StringParser parser) {
        return new Constant(parser.readDouble());
    }

    public static Constant decimalValue(StringParser parser) {
        return new Constant(parser.readDecimal());
    }

    public static Constant pointValue(StringParser parser) {
        // Reads x, a comma enforced by require, then y, which is the same x,y order that toString
        // writes inside POINT(...).
        double x = parser.readDouble();
        parser.require(StringParser.TokenType.COMMA);
        double y = parser.readDouble();
        return new Constant(new Point(x, y));
    }
}
