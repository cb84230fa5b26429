/*
 * Holds one field value from a search response (a string, number, date, boolean, point or shape)
 * plus an optional relevancy feature vector, and converts it on demand through typed accessors
 * that parse the stored object. Values enter through the constructors, the setValue overloads or
 * the static valueOf factory, which Jackson also uses as its creator. The typed constructors and
 * setters reject null, and the no-arg constructor stores an empty string. In binary form
 * writeValue emits an optional feature-vector tag, then one value tag and its payload, and
 * readExternal reads tags until a value tag ends the record. In JSON it is the bare value, or a
 * map with "value" and "features" when features are set, which is the shape valueOf's Map branch
 * reads.
 */
package com.bradato.sdk.search;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.geo.Shape;
import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.ObjectUtils;
import com.bradato.util.SerializationUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bradato container for field values returned with search responses. Field values can be strings or numbers
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SearchFieldValue implements Cloneable, Externalizable {
    
    /**
     * One-byte type tags written before each payload; readField and writeValue must agree on every
     * code, and FEATURE_VECTOR_TYPE is the only tag after which reading continues.
     */
    private static final int INTEGER_TYPE     = 0x01;
    private static final int LONG_TYPE        = 0x02;
    private static final int FLOAT_TYPE       = 0x03;
    private static final int DOUBLE_TYPE      = 0x04;
    private static final int TRUE_TYPE        = 0x05;
    private static final int FALSE_TYPE       = 0x06;
    private static final int POINT_TYPE       = 0x07;
    private static final int DATE_TYPE        = 0x08;
    private static final int STRING_TYPE      = 0x09;
    private static final int CIRCLE_TYPE      = 0x0A;
    private static final int ELLIPSE_TYPE     = 0x0B;
    private static final int POLYGON_TYPE     = 0x0C;
    private static final int RECTANGLE_TYPE   = 0x0D;
    private static final int BIG_INTEGER_TYPE = 0x0E;
    private static final int BIG_DECIMAL_TYPE = 0x0F;
    private static final int FEATURE_VECTOR_TYPE = 0x10;
        
    /**
     * Dereferenced without a null check by toString, hashCode, equals and stringValue, so every
     * setter path keeps it non-null.
     */
    private Object value;
    
    /**
     * Null means no features; equals compares it, but hashCode ignores it, which still keeps equal
     * objects with equal hashes.
     */
    private RelevancyFeatureVector features = null;
    
    /**
     * Defaults to an empty string so toString and hashCode work before any value is set;
     * Externalizable also needs this public no-arg constructor to rebuild instances.
     */
    public SearchFieldValue() {
        this.value = "";
    }

    public SearchFieldValue(String value) {
        setValueInternal(value);
    }

    public SearchFieldValue(Number value) {
        setValueInternal(value);
    }

    public SearchFieldValue(Date value) {
        setValueInternal(value);
    }

    public SearchFieldValue(Boolean value) {
        setValueInternal(value);
    }
    
    public SearchFieldValue(Point value) {
        setValueInternal(value);        
    }

    public SearchFieldValue(Shape value) {
        setValueInternal(value);
    }    
    
    public RelevancyFeatureVector getFeatures() {
        return features;
    }

    public void setFeatures(RelevancyFeatureVector value) {
        this.features = value;
    }

    public Object getValue() {
        return value;
    }
     
    public String stringValue() {
        return value.toString();
    }
    
    /**
     * Parsing is left to ObjectUtils, so a stored string such as "42" can still be read as an int;
     * how unparsable input fails is decided there.
     */
    public int intValue() {
        return ObjectUtils.parseInt(value);
    }
    
    public long longValue() {
        return ObjectUtils.parseLong(value);
    }
    
    public double doubleValue() {
        return ObjectUtils.parseDouble(value);
    }
    
    public float floatValue() {
        return ObjectUtils.parseFloat(value);
    }
    
    public Date dateValue() {
        return BradatoDateFormat.parse(value);
    }
    
    /**
     * parseBoolean yields null when the value cannot be read as a boolean, and that case becomes
     * an IllegalArgumentException naming the value.
     */
    public boolean booleanValue() {
        final Boolean b = ObjectUtils.parseBoolean(value);
        if (b != null) return b;
        throw new IllegalArgumentException("Value is not a boolean: " + value);
    }
    
    public Point pointValue() {
        return Point.valueOf(value);
    }

    public Shape shapeValue() {
        return Shape.valueOf(value);
    }
    
    public BigDecimal decimalValue() {
        return ObjectUtils.parseDecimal(value);
    }
    
    /**
     * @param value String
     */
    @JsonIgnore
    public void setValue(String value) {
        setValueInternal(value);
    }

    /**
     * @param value Number
     */
    @JsonIgnore
    public void setValue(Number value) {
        setValueInternal(value);
    }

    /**
     * @param value Date
     */
    @JsonIgnore
    public void setValue(Date value) {
        setValueInternal(value);
    }

    /**
     * @param value Boolean
     */
    @JsonIgnore
    public void setValue(Boolean value) {
        setValueInternal(value);
    }
    
    /**
     * @param value Point
     */
    @JsonIgnore
    public void setValue(Point value) {
        setValueInternal(value);
    }

    /**
     * @param value Shape
     */
    @JsonIgnore
    public void setValue(Shape value) {
        setValueInternal(value);
    }

    @JsonIgnore
    private void setValueInternal(final Object newValue) {
        if (newValue == null) {
            throw new IllegalArgumentException("Value must not be null");
        }
        
        this.value = newValue;
    }

    @Override
    public String toString() {
        return value.toString();
    }
    
    @Override
    public int hashCode() {
        return value.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof SearchFieldValue) {
            final SearchFieldValue o = (SearchFieldValue) other;
            return value.equals(o.value) && Objects.equals(features, o.features);
        }
        return false;
    }
    
    /**
     * Compares a raw object against the stored value and ignores features; because
     * other.equals(value) is used, an Integer 1 stored here does not match a Long 1L, since
     * Long.equals rejects an Integer.
     */
    public boolean valueEquals(Object other) {
        return other != null ? other.equals(value) : value == null;
    }
    
    @Override
    public SearchFieldValue clone() {
        try {
            // super.clone copies references only, so the mutable kinds (features, Date, Point,
            // Shape) are copied below so that changing the clone cannot change this instance;
            // strings, boxed numbers and booleans stay shared.
            final SearchFieldValue clone = (SearchFieldValue) super.clone();
            clone.features = (features != null) ? features.clone() : null;
            if (value instanceof Date) {
                clone.value = ((Date) value).clone();
            }
            else if (value instanceof Point) {
                clone.value = ((Point) value).clone();
            }
            else if (value instanceof Shape) {
                clone.value = ((Shape) value).clone();
            }
            return clone;
        }
        catch (CloneNotSupportedException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }
    }
    
    @SuppressWarnings("unchecked")
    @JsonCreator
    public static SearchFieldValue valueOf(final Object value) {
        // A null input gives null, not an exception, and an existing SearchFieldValue is returned
        // itself, not copied.
        if (value == null) return null;
        
        if (value instanceof SearchFieldValue) {
            return (SearchFieldValue) value;
            
        } else if (value instanceof String) {
            return new SearchFieldValue((String) value);
        } else if (value instanceof Number) {
            return new SearchFieldValue((Number) value);
        } else if (value instanceof Date) {
            return new SearchFieldValue((Date) value);
        } else if (value instanceof Boolean) {
            return new SearchFieldValue((Boolean) value);
        } else if (value instanceof Point) {
            return new SearchFieldValue((Point) value);
        } else if (value instanceof Shape) {
            return new SearchFieldValue((Shape) value);
        } else if (value instanceof Map) {
            // Map form, e.g. {"value": 3, "features": ...}, gives value 3 with the parsed vector;
            // a map without a usable "value" entry gives null and its features are dropped.
            final Map<String, Object> map = (Map) value;
            final SearchFieldValue fieldValue = valueOf(map.get("value"));
            if (fieldValue != null) {
                fieldValue.features = RelevancyFeatureVector.valueOf(map.get("features"));
            }
            return fieldValue;
        } else {
            throw new IllegalArgumentException("Unsupported type: " + value.getClass());
        }
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // ObjectInput extends DataInput, so this cast always succeeds.
        readExternal((DataInput) in);
    }

    public SearchFieldValue readExternal(DataInput in) throws IOException {
        // Reads tags until readField returns false; e.g. the stream 0x10, vector bytes, 0x01, four
        // int bytes sets features first, then ends with an Integer value. An unknown tag throws
        // IllegalStateException, and the method returns this so callers can chain it.
        int fieldId = in.readUnsignedByte();
        while (readField(fieldId, in)) {
            fieldId = in.readUnsignedByte();
        }
        return this;
    }

    private boolean readField(final int fieldId, final DataInput in) throws IOException {
        switch (fieldId) {
            case INTEGER_TYPE:
                value = in.readInt();
                return false;
            case LONG_TYPE:
                value = in.readLong();
                return false;
            case FLOAT_TYPE:
                value = in.readFloat();
                return false;
            case DOUBLE_TYPE:
                value = in.readDouble();                
                return false;
            case TRUE_TYPE:
                value = true;
                return false;
            case FALSE_TYPE:
                value = false;
                return false;
            case POINT_TYPE:
                // Java evaluates arguments left to right, so x is read before y, matching the
                // order writeValue writes them.
                value = new Point(in.readDouble(), in.readDouble());
                return false;
            case DATE_TYPE:
                value = new Date(in.readLong());
                return false;
            case STRING_TYPE:
                value = SerializationUtils.readString(in);
                return false;
            case CIRCLE_TYPE: 
                value = new Circle().readExternal(in);
                return false;
            case ELLIPSE_TYPE: 
                value = new Ellipse().readExternal(in);
                return false;
            case POLYGON_TYPE: 
                value = new Polygon().readExternal(in);
                return false;
            case RECTANGLE_TYPE: 
                value = new Rectangle().readExternal(in);
                return false;
            case BIG_INTEGER_TYPE:
                value = new BigInteger(SerializationUtils.readString(in));
                return false;
            case BIG_DECIMAL_TYPE:
                value = new BigDecimal(SerializationUtils.readString(in));
                return false;
            case FEATURE_VECTOR_TYPE:
                features = RelevancyFeatureVector.valueOf(in);
                // Returns true because the vector always comes before the value tag in the stream,
                // so the loop must read one more tag.
                return true;
            default:
                throw new IllegalStateException("Field Id '" + fieldId + "' Not Supported");
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        writeValue(out);
    }

    public void writeExternal(DataOutput out) throws IOException {
        writeValue(out);
    }

    private void writeValue(DataOutput out) throws IOException {
        // Features are written first because the reader treats the value tag as the end of the
        // record.
        if (features != null) {
            out.writeByte(FEATURE_VECTOR_TYPE);
            features.writeExternal(out);
        }
        // Only Integer, Long, Float, Double, BigInteger and BigDecimal get numeric tags; any other
        // Number (a Short 5, say) falls through to STRING_TYPE and reads back as the String "5".
        if (value instanceof Integer) {
            out.writeByte(INTEGER_TYPE);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(LONG_TYPE);
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeByte(FLOAT_TYPE);
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte(DOUBLE_TYPE);
            out.writeDouble((Double) value);
        } else if (value instanceof Boolean) {
            if ((Boolean) value) {
                out.writeByte(TRUE_TYPE);
            } else {
                out.writeByte(FALSE_TYPE);
            }
        } else if (value instanceof Point) {
            out.writeByte(POINT_TYPE);
            out.writeDouble(((Point)value).getX());
            out.writeDouble(((Point)value).getY());
        } else if (value instanceof Date) {
            out.writeByte(DATE_TYPE);
            out.writeLong(((Date) value).getTime());
        } else if (value instanceof Polygon) {
            out.writeByte(POLYGON_TYPE);
            ((Polygon)value).writeExternal(out);
        } else if (value instanceof Circle) {
            out.writeByte(CIRCLE_TYPE);
            ((Circle)value).writeExternal(out);
        } else if (value instanceof Ellipse) {
            out.writeByte(ELLIPSE_TYPE);
            ((Ellipse)value).writeExternal(out);
        } else if (value instanceof Rectangle) {
            out.writeByte(RECTANGLE_TYPE);
            ((Rectangle)value).writeExternal(out);
        } else if (value instanceof BigInteger) {
            out.writeByte(BIG_INTEGER_TYPE);
            SerializationUtils.writeString(out, value.toString());
        } else if (value instanceof BigDecimal) {
            out.writeByte(BIG_DECIMAL_TYPE);
            SerializationUtils.writeString(out, value.toString());
        } else {
            // Strings, and any value not matched above, are stored as their toString text.
            out.writeByte(STRING_TYPE);
            SerializationUtils.writeString(out, value.toString());
        }
    }
    
    @JsonValue
    private Object jsonValue() {
        if (features == null) {
            return getValue();
        } else {
            final Map<String, Object> value = new LinkedHashMap<>();
            value.put("value", getValue());
            value.put("features", features.toString());
            return value;
        }
    }
}
