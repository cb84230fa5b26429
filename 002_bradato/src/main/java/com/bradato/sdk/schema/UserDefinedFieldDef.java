package com.bradato.sdk.schema;

import com.bradato.sdk.util.TimeResolution;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Used for a UDF (user defined function), it assigns a type
 * to a UDF class.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(Include.NON_DEFAULT)
@JsonPropertyOrder({
  "name",
  "type",
  "className",
  "decimalScale",
  "dateResolution",
})
public class UserDefinedFieldDef implements Externalizable, Cloneable {
  /** The default for {@link #getDateResolution()}. */
  public static TimeResolution DEFAULT_DATE_RESOLUTION = TimeResolution.SECONDS;
  /** The default for {@link #getDecimalScale()}. */
  public static int DEFAULT_DECIMAL_SCALE = 0;

  /** The UDF name, the provides the search field name. */
  private String name = "";
  /** The UDF implementation class name. */
  private String className = "";
  /** The value type of the UDF, this MUST match a value type upstream. Thus a type: date MUST be a DateValue. */
  private SchemaField.Type type = SchemaField.Type.STRING;
  /** Specifies the number decimal places. */
  private int decimalScale = DEFAULT_DECIMAL_SCALE;
  /** The resolution to be used for a date value. */
  private TimeResolution dateResolution = DEFAULT_DATE_RESOLUTION;

  public UserDefinedFieldDef() {
  }

  public UserDefinedFieldDef(String name, SchemaField.Type type, String className) {
    setName(name);
    setType(type);
    setClassName(className);
  }

  /**
   * Returns the value type of the UDF, this MUST match a value type upstream.  Thus,
   * type: date MUST be a DateValue.
   * @return the type
   */
  @JsonIgnore
  public SchemaField.Type getType() {
    return type;
  }

  public void setType(SchemaField.Type value) {
    type = value;
  }

  /**
   * Returns the UDF name, the provides the search field name.
   * @return the name
   */
  @JsonProperty()
  @JsonInclude(Include.ALWAYS)
  public String getName() {
    return name;
  }

  public void setName(String value) {
    // A null name is stored as "", so the name is never null.
    name = value != null ? value : "";
  }

  /**
   * Returns the UDF implementation class name.
   * @return the class name
   */
  @JsonProperty()
  @JsonInclude(Include.ALWAYS)
  public String getClassName() {
    return className;
  }

  public void setClassName(String value) {
    // A null class name is stored as "", so hashCode never throws on className.
    className = value != null ? value : "";
  }

  /**
   * Returns the decimal scale used.
   * @return the scale used
   */
  public int getDecimalScale() {
    return decimalScale;
  }

  public void setDecimalScale(int value) {
    decimalScale = value;
  }

  /**
   * Returns the resolution to be used for a date value.
   * @return the date resolution used
   */
  @JsonIgnore
  public TimeResolution getDateResolution() {
    return dateResolution;
  }

  public void setDateResolution(TimeResolution value) {
    // A null resolution falls back to the default, SECONDS, so toString and the JSON getter never
    // see null.
    dateResolution = value != null ? value : DEFAULT_DATE_RESOLUTION;
  }

  @Override
  public int hashCode() {
    // Hashes the class name only. This stays consistent with equals, because equal definitions
    // share a class name.
    return this.className.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof UserDefinedFieldDef) {
      UserDefinedFieldDef o = (UserDefinedFieldDef)other;
      return this.type == o.type
          && this.decimalScale == o.decimalScale
          && this.dateResolution == o.dateResolution
          && Objects.equals(this.name, o.name)
          && Objects.equals(this.className, o.className);
    }
    return false;
  }

  @Override
  public String toString() {
    if (this.type == SchemaField.Type.DATE) {
      return "UDF(" + this.name + ", " + this.className + ") AS DATE[" + this.dateResolution + "]";
    } else if (this.type == SchemaField.Type.DECIMAL) {
      return "UDF(" + this.name + ", " + this.className + ") AS DECIMAL[*," + this.decimalScale + "]";
    } else {
      return "UDF(" + this.name + ", " + this.className + ") AS " + this.type;
    }
  }

  @Override
  public UserDefinedFieldDef clone() {
    try {
      // A shallow copy is enough here, since every field is a String, an enum or a primitive.
      return (UserDefinedFieldDef)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Reads back in the exact order writeExternal writes. The setters replace null strings with
    // "".
    setName((String)in.readObject());
    setType((SchemaField.Type)in.readObject());
    setClassName((String)in.readObject());
    setDateResolution((TimeResolution)in.readObject());
    setDecimalScale(in.readInt());
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(this.name);
    out.writeObject(this.type);
    out.writeObject(this.className);
    out.writeObject(this.dateResolution);
    out.writeInt(this.decimalScale);
  }
  
  /* json serialization concerns */
  
  @JsonProperty(value = "type")
  @JsonInclude(Include.ALWAYS)
  private String getType_json() {
    return this.type.toString().toLowerCase();
  }  
  @SuppressWarnings("unused")
  private void setType_json(String value) {
    this.type = SchemaField.Type.fromExternal(value);
  }
  
  @JsonProperty(value = "dateResolution")
  private String getDateResolution_json() {
    // Written in lowercase. setDateResolution_json parses it back through parseTimeResolution.
    return this.dateResolution.toString().toLowerCase();
  }  
  @SuppressWarnings("unused")
  private void setDateResolution_json(String value) {
    this.dateResolution = DEFAULT_DATE_RESOLUTION.parseTimeResolution(value);
  }
}
