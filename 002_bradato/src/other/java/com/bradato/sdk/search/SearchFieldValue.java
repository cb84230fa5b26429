package com.bradato.sdk.search;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.geo.Shape;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.ObjectUtils;
import com.bradato.util.SerializationUtils;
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

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper class for the data value of a {@link SearchField}. A SearchFieldValue can hold a String, a Number
 * (such as Integer, Long, Float, Double, BigInteger or BigDecimal), a Date, a Boolean, a {@link com.bradato.sdk.geo.Point}
 * or a {@link com.bradato.sdk.geo.Shape}.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SearchFieldValue implements Cloneable, Externalizable {


  /**
   * Type tags written as the first byte by writeValue and read back by readValue. These numbers
   * are the wire format, so changing or reusing one breaks reading data written earlier. New tags
   * must stay within 0..255, because readValue reads the tag as an unsigned byte.
   */
  private static final int INTEGER_TYPE = 1;
  private static final int LONG_TYPE = 2;
  private static final int FLOAT_TYPE = 3;
  private static final int DOUBLE_TYPE = 4;
  private static final int TRUE_TYPE = 5;
  private static final int FALSE_TYPE = 6;
  private static final int POINT_TYPE = 7;
  private static final int DATE_TYPE = 8;
  private static final int STRING_TYPE = 9;
  private static final int CIRCLE_TYPE = 10;
  private static final int ELLIPSE_TYPE = 11;
  private static final int POLYGON_TYPE = 12;
  private static final int RECTANGLE_TYPE = 13;
  private static final int BIG_INTEGER_TYPE = 14;
  private static final int BIG_DECIMAL_TYPE = 15;

  /**
   * The wrapped value.
   */
  private Object value;

  /**
   * Default constructor creates an empty string value.
   */
  public SearchFieldValue() {
    // Starts with "" rather than null so that stringValue, toString, hashCode and equals never
    // dereference null. readExternal also needs this public no-arg constructor before it
    // overwrites the value.
    value = "";
  }

  /**
   * Construct a string based field value.
   *
   * @param value a non-null reference.
   */
  public SearchFieldValue(String value) {
    setValueInternal(value);
  }

  /**
   * Construct a numeric based field value.
   *
   * @param value a non-null reference.
   */
  public SearchFieldValue(Number value) {
    setValueInternal(value);
  }

  /**
   * Construct a date based field value.
   *
   * @param value a non-null reference.
   */
  public SearchFieldValue(Date value) {
    setValueInternal(value);
  }

  /**
   * Construct a boolean based field value.
   *
   * @param value a non-null reference.
   */
  public SearchFieldValue(Boolean value) {
    setValueInternal(value);
  }

  /**
   * Construct a point based field value.
   *
   * @param value a non-null reference.
   */
  public SearchFieldValue(Point value) {
    setValueInternal(value);
  }

  /**
   * Construct a Shape based field value.
   *
   * @param value a non-null reference.
   */
  public SearchFieldValue(Shape value) {
    setValueInternal(value);
  }

  /**
   * Returns the value without conversion.
   *
   * @return a non-null reference.
   */
  @JsonValue
  public Object getValue() {
    return value;
  }

  /**
   * Returns the value as a string.
   *
   * @return a non-null reference.
   */
  public String stringValue() {
    return value.toString();
  }

  /**
   * Converts the value to an integer
   *
   * @return the converted value.
   */
  public int intValue() {
    return ObjectUtils.parseInt(value);
  }

  /**
   * Converts the value to a long
   *
   * @return the converted value.
   */
  public long longValue() {
    return ObjectUtils.parseLong(value);
  }

  /**
   * Converts the value to a double
   *
   * @return the converted value.
   */
  public double doubleValue() {
    return ObjectUtils.parseDouble(value);
  }

  /**
   * Converts the value to a float
   *
   * @return the converted value.
   */
  public float floatValue() {
    return ObjectUtils.parseFloat(value);
  }

  /**
   * Converts the value to a date
   *
   * @return the converted value.
   */
  public Date dateValue() {
    return BradatoDateFormat.parse(value);
  }

  /**
   * Converts the value to a boolean
   *
   * @return the converted value.
   * @throws IllegalArgumentException if the value is not a boolean.
   */
  public boolean booleanValue() {
    // A null result means the value could not be read as a boolean, and that case is reported as
    // IllegalArgumentException.
    Boolean b = ObjectUtils.parseBoolean(value);
    if (b != null) {
      return b.booleanValue();
    }
    throw new IllegalArgumentException("Value is not a boolean: " + value);
  }

  /**
   * Converts the value to a point
   *
   * @return the converted value.
   */
  public Point pointValue() {
    return Point.valueOf(value);
  }

  /**
   * Converts the value to a Shape
   *
   * @return the converted value.
   */
  public Shape shapeValue() {
    return Shape.valueOf(value);
  }

  /**
   * Converts the value to a BigDecimal
   *
   * @return the converted value.
   */
  public BigDecimal decimalValue() {
    return ObjectUtils.parseDecimal(value);
  }

  /**
   * Value assignment for string based field values.
   *
   * @param value a non-null reference.
   */
  public void setValue(String value) {
    setValueInternal(value);
  }

  /**
   * Value assignment for numeric based field values.
   *
   * @param value a non-null reference.
   */
  public void setValue(Number value) {
    setValueInternal(value);
  }

  /**
   * Value assignment for date based field values.
   *
   * @param value a non-null reference.
   */
  public void setValue(Date value) {
    setValueInternal(value);
  }

  /**
   * Value assignment for boolean based field values.
   *
   * @param value a non-null reference.
   */
  public void setValue(Boolean value) {
    setValueInternal(value);
  }

  /**
   * Value assignment for point based field values.
   *
   * @param value a non-null reference.
   */
  public void setValue(Point value) {
    setValueInternal(value);
  }

  /**
   * Value assignment for shape based field values.
   *
   * @param value a non-null reference.
   */
  public void setValue(Shape value) {
    setValueInternal(value);
  }

  /**
   * Every constructor and setter goes through here, so a value set through them is never null.
   */
  private void setValueInternal(Object newValue) {
    if (newValue == null) {
      throw new IllegalArgumentException("Value must not be null");
    } else {
      value = newValue;
    }
  }

  /**
   * The string representation of the value.
   */
  @Override
  public String toString() {
    return value.toString();
  }

  /**
   * The hash code of the value.
   */
  @Override
  public int hashCode() {
    return value.hashCode();
  }

  /**
   * Simple Comparison of object instances. Best used when the types of both objects is known.
   *
   * @param other the other value to compare.
   * @return true if types and values match.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof SearchFieldValue) {
      // Compares the wrapped objects with their own equals. An Integer 1 and a Long 1 are
      // therefore not equal, and neither are the String "1" and the Integer 1.
      return value.equals(((SearchFieldValue) other).value);
    } else {
      return false;
    }
  }

  /**
   * Compares the internal value to another object using the other object's equals method.
   *
   * @param other a reference.
   * @return true if equal.
   */
  public boolean valueEquals(Object other) {
    // With a null argument this returns true only when value is null, which the setters never
    // allow.
    return other != null ? other.equals(value) : value == null;
  }

  /**
   * Clones the instance. If the value is a date, point or shape, then clone() is invoked on the value.
   */
  @Override
  public SearchFieldValue clone() {
    try {
      SearchFieldValue clone;
      clone = (SearchFieldValue) super.clone();
      // Date is mutable, so the clone gets its own copy. Points and shapes use their own clone().
      // Strings and booleans stay shared, and so do numbers, including any Number subclass passed
      // in.
      if (value instanceof Date) {
        clone.value = ((Date) value).clone();
      } else if (value instanceof Point) {
        clone.value = ((Point) value).clone();
      } else if (value instanceof Shape) {
        clone.value = ((Shape) value).clone();
      }
      return clone;
    } catch (CloneNotSupportedException e) {
      // Cannot happen because this class implements Cloneable, so it is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * Factory method for converting easy to use types to a SearchFieldValue instance. If the value is already a
   * SearchFieldValue then the same instance is returned.
   *
   * @param value either a SearchFieldValue, a String, a Number, a Date, a Boolean, a Point or a Shape.
   * @return a SearchFieldValue, or null if value is null.
   */
  public static SearchFieldValue valueOf(Object value) {

    // A null argument yields null here, whereas the constructors and setters throw.
    if (value == null) {
      return null;
    } else if (value instanceof SearchFieldValue) {
      // Returns the same instance, not a copy, so later setValue calls also change the caller's
      // object.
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
    } else {
      throw new IllegalArgumentException("Unsupported type: " + value.getClass());
    }

  }

  /**
   * Internal for serialization.
   *
   * @param in the input stream
   * @throws IOException if an error occurs
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException {
    // Replaces whatever value the instance held, including the "" set by the no-arg constructor.
    value = readValue(in);
  }

  /**
   * DataInput based reader for field declarations.
   *
   * @param in the input stream
   * @throws IOException if an error occurs
   */
  public SearchFieldValue readExternal(DataInput in) throws IOException {
    // Returns this, so a read can be written as new SearchFieldValue().readExternal(in).
    value = readValue(in);
    return this;
  }

  private Object readValue(DataInput in) throws IOException {
    // Any tag not listed below, including 0, ends in IllegalStateException.
    int header = in.readUnsignedByte();
    switch (header) {
      case INTEGER_TYPE:
        return Integer.valueOf(in.readInt());
      case LONG_TYPE:
        return Long.valueOf(in.readLong());
      case FLOAT_TYPE:
        return Float.valueOf(in.readFloat());
      case DOUBLE_TYPE:
        return Double.valueOf(in.readDouble());
      case TRUE_TYPE:
        return true;
      case FALSE_TYPE:
        return false;
      case POINT_TYPE:
        // Java evaluates arguments left to right, so x is read before y, in the order writeValue
        // wrote them.
        return new Point(in.readDouble(), in.readDouble());
      case DATE_TYPE:
        return new Date(in.readLong());
      case CIRCLE_TYPE:
        return new Circle().readExternal(in);
      case ELLIPSE_TYPE:
        return new Ellipse().readExternal(in);
      case POLYGON_TYPE:
        return new Polygon().readExternal(in);
      case RECTANGLE_TYPE:
        return new Rectangle().readExternal(in);
      case BIG_INTEGER_TYPE:
        // BigInteger and BigDecimal travel as the decimal strings from toString, which their
        // String constructors parse back.
        return new BigInteger(SerializationUtils.readString(in));
      case BIG_DECIMAL_TYPE:
        return new BigDecimal(SerializationUtils.readString(in));
      case STRING_TYPE:
        return SerializationUtils.readString(in);
      default:
        throw new IllegalStateException("Object Type '" + header + "' Not Supported");
    }
  }

  /**
   * Internal for serialization.
   *
   * @param out the output stream
   * @throws IOException if an error occurs
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    writeValue(out);
  }

  /**
   * DataOutput based writer for field declarations.
   *
   * @param out the out stream
   * @throws IOException if an error occurs
   */
  public void writeExternal(DataOutput out) throws IOException {
    writeValue(out);
  }

  private void writeValue(DataOutput out) throws IOException {
    // Any value that matches none of these checks falls through to STRING_TYPE and reads back as a
    // String. Examples are a Number subclass other than those listed here or a Shape other than
    // the four listed here.
    if (value instanceof Integer) {
      out.writeByte(INTEGER_TYPE);
      out.writeInt(((Integer) value).intValue());
    } else if (value instanceof Long) {
      out.writeByte(LONG_TYPE);
      out.writeLong(((Long) value).longValue());
    } else if (value instanceof Float) {
      out.writeByte(FLOAT_TYPE);
      out.writeFloat(((Float) value).floatValue());
    } else if (value instanceof Double) {
      out.writeByte(DOUBLE_TYPE);
      out.writeDouble(((Double) value).doubleValue());
    } else if (value instanceof Boolean) {
      if (((Boolean) value).booleanValue()) {
        // Booleans are stored as the tag alone, with no payload after it.
        out.writeByte(TRUE_TYPE);
      } else {
        out.writeByte(FALSE_TYPE);
      }
    } else if (value instanceof Point) {
      out.writeByte(POINT_TYPE);
      out.writeDouble(((Point) value).getX());
      out.writeDouble(((Point) value).getY());
    } else if (value instanceof Date) {
      out.writeByte(DATE_TYPE);
      // A Date is stored as epoch milliseconds and rebuilt with new Date(long).
      out.writeLong(((Date) value).getTime());
    } else if (value instanceof Polygon) {
      out.writeByte(POLYGON_TYPE);
      ((Polygon) value).writeExternal(out);
    } else if (value instanceof Circle) {
      out.writeByte(CIRCLE_TYPE);
      ((Circle) value).writeExternal(out);
    } else if (value instanceof Ellipse) {
      out.writeByte(ELLIPSE_TYPE);
      ((Ellipse) value).writeExternal(out);
    } else if (value instanceof Rectangle) {
      out.writeByte(RECTANGLE_TYPE);
      ((Rectangle) value).writeExternal(out);
    } else if (value instanceof BigInteger) {
      out.writeByte(BIG_INTEGER_TYPE);
      SerializationUtils.writeString(out, value.toString());
    } else if (value instanceof BigDecimal) {
      out.writeByte(BIG_DECIMAL_TYPE);
      SerializationUtils.writeString(out, value.toString());
    } else {
      out.writeByte(STRING_TYPE);
      SerializationUtils.writeString(out, value.toString());
    }
  }
}
