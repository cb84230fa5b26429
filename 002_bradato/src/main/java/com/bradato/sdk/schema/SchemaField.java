package com.bradato.sdk.schema;

import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.SchemaError;
import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes attributes of a field in the index.
 * <p>
 * Field names must start with a letter, digit, or underscore and can only
 * contain the characters a-Z, 0-9, '.', '-', and '_'.  Field names can also contain a leading '*' character
 * to indicate that this field is a dynamic field definition.  Dynamic field names must consist of the leading
 * '*' followed by static field name characters.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(Include.NON_DEFAULT)
@JsonPropertyOrder({
    "name",
    "type",
    "label",
    "defaultValue",
    "realtime",
    "indexed",
    "stored",
    "sort",
    "tokenize",
    "lowercase",
    "multivalue",
    "properties",
    "includeFields",
})
public class SchemaField implements SchemaFieldProperties, Iterable<String>,
    Externalizable, Cloneable {

  private static final long serialVersionUID = 4874518408705228106L;

  @XmlTransient
  @JsonIgnore
  private String name;
  @XmlAttribute
  @JsonProperty(value = "label")  
  private String displayName = null;
  @XmlAttribute
  @JsonProperty(value = "realtime")
  private boolean realTime = false;
  @XmlAttribute
  private boolean indexed = true;
  @XmlAttribute
  private boolean stored = true;
  @XmlElement(defaultValue = "STRING")
  @JsonIgnore
  private Type type = Type.STRING;
  @XmlAttribute
  private boolean sort = false;
  @XmlElement(defaultValue = "AUTO")
  private TokenizeMode tokenize = TokenizeMode.AUTO;
  @XmlElement(defaultValue = "AUTO")
  private LowerCaseMode lowercase = LowerCaseMode.AUTO;
  @XmlAttribute
  @JsonProperty(value = "multivalue")
  private boolean multiValue = false;

  // Field-level properties, consulted before the schema-wide map in getProperty. Copied rather
  // than shared by clone, so a clone can change them independently.
  private BaseTypesMap<String, String> properties = new BaseTypesMap<>();

  @JsonIgnore
  @com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED") private transient Map<String, String> schemaProperties =
      null;

  @JsonIgnore
  @com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED") private transient Integer maxTokens = null;

  @XmlElement
  @JsonProperty
  private List<String> includeFields = new ArrayList<>();

  @XmlAttribute
  private String defaultValue = null;

  @XmlTransient
  @JsonIgnore
  private boolean dynamic = false;

  // Lower-cased text after the leading '*' of a dynamic name. isSameField matches candidate names
  // against it as an ending, e.g. "*_txt" gives "_txt".
  @XmlTransient
  @JsonIgnore
  protected String suffix = "";

  /**
   * Default constructor.
   */
  public SchemaField() {
  }

  /**
   * Constructor that accepts a simple name and creates a {@link Type#STRING}
   * field.
   * 
   * @param fieldName The field name
   */
  public SchemaField(String fieldName) {
    this(fieldName, Type.STRING, false);
  }

  /**
   * Constructor that accepts a field name and field Type
   * @param fieldName The field name
   * @param fieldType The field Type
   */
  public SchemaField(String fieldName, Type fieldType) {
    this(fieldName, fieldType, false);
  }

  /**
   * Constructor that creates a SchemaField with the given name of <code>Type</code>.
   * 
   * @param name the field name
   * @param type the field type
   * @param internal if true, the name is set without validation
   */
  protected SchemaField(String name, Type type, boolean internal) {
    // The type is assigned before naming, so it is in place whether or not the name is validated.
    this.type = type;
    // Internal callers skip setName, which also skips the dynamic detection and suffix setup it
    // performs.
    if (internal) {
      this.name = name;
    } else {
      this.setName(name);
    }
  }

  /**
   * Checks for valid field names.
   * 
   * @param name The name of a field
   * @throws BradatoRuntimeException if the name is blank
   */
  public static final void checkFieldName(String name) {
    // Only blank names are rejected here. The character rules are enforced separately by setName.
    if (ModelStringUtils.isBlank(name)) {
      throw new BradatoRuntimeException(SchemaError.INVALID_FIELD_NAME, "Field name '%s' is invalid.",
          name);
    }
  }

  @JsonIgnore
  public boolean isNaturalLanguage() {
    // Only fields that are actually tokenized can count as natural language, whatever the property
    // says.
    return isTokenized()
        && getProperty("naturalLanguage", false);
  }

  @JsonIgnore
  public String getTokenizerName() {
    return getProperty("index.tokenizer", "default");
  }

  /**
   * Indicates if a field contents should be attached to each document
   * as highlight content.
   * 
   * @return the highlight
   */
  @JsonIgnore
  public boolean isHighlight() {
    return getProperty("highlight.enabled", false);
  }

  /**
   * Sets if the field contents should be attached to each document
   * as highlight content.
   * @param value true to do so
   */
  public void setHighlight(boolean value) {
    // Stored as the text "true" or "false" so that getProperty can read it back as a boolean.
    properties.put("highlight.enabled", Boolean.toString(value));
  }

  /**
   * Returns true if and only if the field can have only a single value.
   * 
   * @return the singleValue
   */
  @JsonIgnore
  public boolean isSingleValue() {
    return !this.multiValue;
  }

  /**
   * Set true if the field can only a have a single value.
   * 
   * @param value the singleValue to set
   */
  public void setSingleValue(boolean value) {
    this.multiValue = !value;
  }

  /**
   * Returns true if and only if the field can have more than one value per Bradato document.
   * 
   * @return the multiValue
   */
  public boolean isMultiValue() {
    return this.multiValue;
  }

  /**
   * Set true to enable multi-valued fields.
   * 
   * @param value the multiValue to set
   */
  public void setMultiValue(boolean value) {
    this.multiValue = value;
  }

  /**
   * Returns true if and only if the field is a real-time field.
   * 
   * @return the realTime
   */
  public boolean isRealTime() {
    return this.realTime;
  }

  /**
   * Set true to enable the field to be real-time.
   * 
   * @param realtime If true, the field is a real-time field.
   */
  public void setRealTime(boolean realtime) {
    this.realTime = realtime;
  }

  /**
   * Returns the tokenize mode for this field.
   * By default it is {@link TokenizeMode#AUTO} and respects other attributes of the field.
   * @return the tokenize mode
   */
  @JsonIgnore
  public TokenizeMode getTokenizeMode() {
    return this.tokenize;
  }

  /**
   * Sets the tokenize mode (default is {@link TokenizeMode#AUTO}).
   * @param mode the new mode
   */
  public void setTokenizeMode(TokenizeMode mode) {
    this.tokenize = mode;
  }

  /**
   * Returns the true if this field is configured to be tokenized.
   * <p>
   * This is based on the tokenize mode but also on the type.
   * @return true if field tokenized
   */
  @JsonIgnore
  public boolean isTokenized() {
    // YES still depends on the type, so a non-tokenizable type is never tokenized. AUTO
    // additionally requires the field to be indexed.
    switch (this.tokenize) {
    case YES:
      return this.type.isTokenized();
    case NO:
      return false;
    default:
      return this.indexed ? this.type.isTokenized() : false;
    }
  }

  /**
   * Set true to enable the field to be tokenized. Only types that support
   * tokenization are ever tokenized.
   * <p>
   * This sets the tokenize mode to YES or NO so it matches the flag.
   * @param value   If true, the field is tokenized.
   */
  public void setTokenized(boolean value) {
    setTokenizeMode(value ? TokenizeMode.YES : TokenizeMode.NO);
  }

  /**
   * Returns the lowercase mode for this field.
   * By default it is {@link LowerCaseMode#AUTO} and respects other attributes of the field.
   * @return the lowercase mode
   */
  @JsonIgnore
  public LowerCaseMode getLowerCaseMode() {
    return this.lowercase;
  }

  /**
   * Sets the lowercase mode (default is {@link LowerCaseMode#AUTO}).
   * @param mode the new mode
   */
  public void setLowerCaseMode(LowerCaseMode mode) {
    this.lowercase = mode;
  }

  /**
   * Sets if the field should be lower-cased during query processing.
   * <p>
   * This sets the lowercase mode to YES or NO so it matches the flag.
   * @param value  If true, the field should always be lower-cased when querying
   */
  public void setLowerCase(boolean value) {
    setLowerCaseMode(value ? LowerCaseMode.YES : LowerCaseMode.NO);
  }

  /**
   * Returns true if this field should be lowercased during queries.
   * <p>
   * This is based on the lowercase mode but also on the type.
   * @return true if field lowercase
   */
  @JsonIgnore
  public boolean isLowerCase() {
    // YES follows the type's tokenization support, not isTokenized. AUTO follows isTokenized, so
    // an unindexed STRING in AUTO mode is not lower-cased.
    switch (this.lowercase) {
    case YES:
      return this.type.isTokenized();
    case NO:
      return false;
    default:
      return isTokenized();
    }
  }

  @Override
  public Iterator<String> iterator() {
    return includeFields.iterator();
  }

  /**
   * Add the specified field names to the list of "include" fields
   * for this field, which enables this field to use the contents
   * of any the specified fields when performing query-time expansions.
   * For instance, if field1 has include fields field2 and field3, users
   * can specify "field1:foo" and have it automatically expanded
   * to "field1:foo OR field2:foo OR field3:foo"
   * when including all fields for field1.
   * By default, no include fields will be returned.
   * @param fName the field name to add
   */
  public void addIncludeField(String... fName) {
    // Only tokenizable types (STRING, TEXT) accept includes. Every other type throws before any
    // name is added.
    if (this.getType().isTokenized()) {
      for (String s : fName) {
        // Names added earlier in the same call stay in the list if a later name matches this field
        // and throws. Duplicates are never filtered out.
        if (s.equals(this.name)) {
          throw new IllegalArgumentException("Can not include schema field in itself: " + s);
        }
        this.includeFields.add(s);
      }
    } else {
      throw new IllegalArgumentException("Only string fields can have includes: " + this.getName());
    }
  }

  /**
   * Returns the number of "include" fields for this field.
   * 
   * @return the integer
   */
  @JsonIgnore
  public int getIncludedFieldCount() {
    return this.includeFields.size();
  }

  /**
   * Gets the name of this SchemaField.
   * 
   * @return the name of the field
   * @see #getDisplayName()
   */
  @XmlAttribute
  @JsonProperty
  public String getName() {
    return this.name;
  }

  /**
   * Sets the name of this SchemaField.
   * 
   * @param value the name of the field
   */
  @JsonProperty
  public void setName(String value) {
    checkFieldName(value);
    // A leading '*' marks a dynamic definition. Its suffix is recorded and the dynamic flag is set
    // before the name itself is stored.
    if (value.startsWith("*")) {
      if (!isValidDynamicField(value)) {
        throw new IllegalArgumentException("Illegal dynamic field name [" + value + "]: Dynamic field must start with an asterisk "
            + "and only contain letters, numbers, underscore, period and dash characters");
      }
      setDynamic(true);
      this.suffix = value.substring(1).toLowerCase();
    } else if (!isValidStaticField(value)) {
      String message;
      // Picks the message only; the check that failed was isValidStaticField. Note that a leading
      // '_' passes the start rule there.
      if (!Character.isLetterOrDigit(value.charAt(0))) {
        message = "Field name must start with letter, number or underscore";
      } else {
        message = "Field name must only contain letters, numbers, underscore, period and dash characters";
      }
      throw new IllegalArgumentException("Illegal field name [" + value + "]: " + message);
    }
    // Reached only when validation passed, so a rejected name leaves the previous name in place.
    this.name = value;
  }

  /**
   * Returns true if and only if the field has an inverted index entry.
   * 
   * @return the indexed
   */
  public boolean isIndexed() {
    return this.indexed;
  }

  /**
   * Specified if the field is included in the inverted index.
   * 
   * @param indexed If true, the field is included in the inverted
   *          index.
   */
  public void setIndexed(boolean indexed) {
    this.indexed = indexed;
  }

  /**
   * Returns true if the field can be used to generate facets.  I.e., it is the same as calling
   *
   * <p><code>isIndexed() &amp;&amp; getType().isFacet();</code>
   *
   * @return true if the field can be used to generate facets
   */
  @JsonIgnore
  public boolean isFacet() {
    return this.isIndexed() && this.type.isFacet();
  }

  /**
   * Returns true if the field contents are stored and can be displayed as part
   * of a search.
   * 
   * @return the stored
   */
  public boolean isStored() {
    return this.stored;
  }

  /**
   * Set true if the field should be returned as part of a query.
   * 
   * @param stored If true, the field can be returned as part of a
   *          query.
   */
  public void setStored(boolean stored) {
    this.stored = stored;
  }

  /**
   * Returns true if and only if the field can be used for sorting.
   * 
   * @return the sort
   */
  public boolean isSort() {
    return this.sort;
  }

  /**
   * Set true to enable the field to be used for sorting.
   * 
   * @param sort If true, the field can be used for sorting
   */
  public void setSort(boolean sort) {
    this.sort = sort;
  }

  /**
   * Return the field Type of the field.
   * 
   * @return the type of the field
   */
  @JsonIgnore
  public Type getType() {
    return this.type;
  }

  /**
   * Set the field Type of the field.
   * 
   * @param type the field Type to set
   */
  public void setType(Type type) {
    this.type = type;
  }

  /**
   * @return the properties
   */
  public Map<String, String> getProperties() {
    return properties;
  }

  /**
   * Set the field properties for this field. This method will remove any properties
   * that were set previously overriding <b>all</b>.
   * 
   * @param features the standard fields to set
   */
  public void setProperties(Map<String, String> features) {
    // Clears then copies, so the passed map is never kept as the backing store and earlier entries
    // never survive.
    this.properties.clear();
    this.properties.putAll(features);
  }

  /**
   * Adds the given standard field as a property in the field.
   * 
   * @param propName The name of the property
   * @param propValue The value of the property - this will always be stored as a String
   */
  public void addProperty(String propName, String propValue) {
    properties.put(propName, propValue);
  }

  /**
   * Gets the default value for this field.
   * 
   * @return The currently configured default field value.
   */
  public String getDefaultValue() {
    return this.defaultValue;
  }

  /**
   * Sets the default value. See {@link #getDefaultValue()} for details.
   * @param defaultValue The default value
   */
  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  /**
   * Returns true if the field or the schema properties declare the given property.
   * @param property The name of the property.
   * @return True or false.
   */
  public boolean containsProperty(String property) {
    return getProperty(property) != null;
  }

  /**
   * Sets the schema properties to also consider during lookup calls.
   * @param value the properties
   */
  void setSchemaProperties(Map<String, String> value) {
    this.schemaProperties = value;
  }

  /**
   * For the specified property name, returns the property value declared in this SchemaField.
   * If none is declared, returns the value from the schema properties, if any.
   * <p>
   * This does not return the default value if none is set.
   * @param property The name of the property.
   * @return The String value of that property, or null.
   */
  public String getProperty(String property) {
    String s = properties.get(property);
    // A field-level value wins. The schema map is only a fallback when this field has no entry for
    // the key.
    return (s == null && schemaProperties != null ? schemaProperties.get(property) : s);
  }

  /**
   * Returns the property as a String.
   * @param property the property
   * @param pdefaultValue the default value used when not specified
   * @return value
   */
  public String getProperty(String property, String pdefaultValue) {
    return ObjectUtils.toStringValue(getProperty(property), pdefaultValue);
  }

  /**
   * Returns the property as a boolean.
   * @param property the property
   * @param pdefaultValue the default value used when not specified
   * @return value
   */
  public boolean getProperty(String property, boolean pdefaultValue) {
    return ObjectUtils.toBooleanValue(getProperty(property), pdefaultValue);
  }

  /**
   * Returns the property as an int.
   * @param property the property
   * @param pdefaultValue the default value used when not specified
   * @return value
   */
  public int getProperty(String property, int pdefaultValue) {
    return ObjectUtils.toIntValue(getProperty(property), pdefaultValue);
  }

  /**
   * Returns the property as a long.
   * @param property the property
   * @param pdefaultValue the default value used when not specified
   * @return value
   */
  public long getProperty(String property, long pdefaultValue) {
    return ObjectUtils.toLongValue(getProperty(property), pdefaultValue);
  }

  /**
   * Returns the property as a float.
   * @param property the property
   * @param pdefaultValue the default value used when not specified
   * @return value
   */
  public float getProperty(String property, float pdefaultValue) {
    return ObjectUtils.toFloatValue(getProperty(property), pdefaultValue);
  }

  /**
   * Returns the property as a double.
   * @param property the property
   * @param pdefaultValue the default value used when not specified
   * @return value
   */
  public double getProperty(String property, double pdefaultValue) {
    return ObjectUtils.toDoubleValue(getProperty(property), pdefaultValue);
  }

  /**
   * Returns true <b>iff</b> this <code>SchemaField</code> represents
   * a dynamic field.
   * @return true if the field is dynamic
   */
  @JsonIgnore
  public boolean isDynamic() {
    return this.dynamic;
  }

  /**
   * Sets if this <code>SchemaField</code> represents a dynamic
   * field.
   * @param value true if dynamic
   */
  public void setDynamic(boolean value) {
    this.dynamic = value;
  }

  /**
   * Return if this <code>SchemaField</code>
   * represents the given field name.  For non-dynamic fields, this does a case
   * insensitive check on the field name, but for dynamic fields,
   * it does a case-insensitive check on the field suffix, and returns
   * false if the field is not valid.
   * @param fieldName the field to test
   * @return if the fields are the same
   */
  public boolean isSameField(String fieldName) {
    if (!this.dynamic) {
      // Static fields compare names case-insensitively with no other check.
      return this.name.equalsIgnoreCase(fieldName);
    } else if (fieldName.toLowerCase().endsWith(this.suffix)) {
      return isValidStaticField(fieldName);
    }
    return false;
  }

  /**
   * Gets the display name of this SchemaField.
   *
   * @return the display name of the field
   * @see #getName()
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Sets the display name of this SchemaField.
   *
   * @param displayName the display name of the field
   */
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  // Maps a Java value to its schema type. Returns null for any other class, including null input.
  public static Type getSchemaFieldType(Object o) {
    if (o instanceof Integer) {
      return Type.INTEGER;
    } else if (o instanceof Date) {
      return Type.DATE;
    } else if (o instanceof String) {
      return Type.STRING;
    } else if (o instanceof Long) {
      return Type.LONG;
    } else if (o instanceof Double) {
      return Type.DOUBLE;
    } else if (o instanceof Float) {
      return Type.FLOAT;
    } else if (o instanceof Boolean) {
      return Type.BOOLEAN;
    } else if (o instanceof BigDecimal) {
      return Type.DECIMAL;
    }
    return null;
  }

  /**
   * Enumeration of allowed type of {@link SchemaField}.
   */
  @XmlEnum
  public enum Type {

    /**
     * The STRING type represents a field that is case-insensitive and tokenized by default.
     */
    STRING() {
      @Override
      public boolean isTokenized() {
        return true;
      }
    },

    /**
     * The TEXT type is the same as a {@link #STRING} but is <b>NEVER</b> a facet.
     */
    TEXT() {
      @Override
      public boolean isTokenized() {
        return true;
      }

      /**
       * Text fields and facets don't mix.
       */
      @Override
      protected boolean isFacet() {
        return false;
      }
    },

    /** A date value field. */
    DATE() {
      @Override
      public boolean isDate() {
        return true;
      }
    },

    /** A 32-bit integer value field. */
    INTEGER() {
      @Override
      public boolean isNumeric() {
        return true;
      }
    },

    /** A 32-bit IEEE 754 binary floating point value field. */
    FLOAT() {
      @Override
      public boolean isNumeric() {
        return true;
      }
    },

    /** A 64-bit integer value field. */
    LONG() {
      @Override
      public boolean isNumeric() {
        return true;
      }
    },

    /** A 64-bit IEEE 754 binary floating point value field. */
    DOUBLE() {
      @Override
      public boolean isNumeric() {
        return true;
      }
    },

    /**
     * A boolean value field.
     */
    BOOLEAN,

    /** An ordered pair of longitude/latitude */
    POINT,

    /** A geo-json geometry. */
    SHAPE() {
      @Override
      protected boolean isFacet() {
        return false;
      }
    },

    /** A value that references a document in the index. Thus a reference by id. */
    REFERENCE() {
      @Override
      protected boolean isFacet() {
        return false;
      }
    },

    /** A monetary value field. */
    MONEY() {
      @Override
      public boolean isNumeric() {
        return true;
      }
    },

    /** A fractional value field. */
    DECIMAL() {
      @Override
      public boolean isNumeric() {
        return true;
      }
    };

    /**
     * Is this a facet.
     *
     * @return  true if the type can be used for facets
     */
    protected boolean isFacet() {
      return true;
    }

    /**
     * Is the type a number.
     *
     * @return true if the type is a number
     */
    public boolean isNumeric() {
      return false;
    }

    /**
     * Is the type a date.
     *
     * @return the date
     */
    public boolean isDate() {
      return false;
    }

    /**
     * Is the type tokenized.
     *
     * @return true if the type supports a tokenization
     */
    public boolean isTokenized() {
      return false;
    }

    /**
     * Returns a lowercased string version of the type.
     * @return the value
     */
    public String toExternal() {
      // Produces lowercase names such as "integer". fromExternal also accepts the short forms
      // "int" and "bool".
      return toString().toLowerCase();
    }

    /**
     * Returns the string value converted to a type.
     * @param s the lowercased type
     * @return the type
     */
    public static Type fromExternal(final String s) {
      // A null or empty name defaults to STRING rather than failing.
      if ((s == null) || (s.length() == 0)) {
        return STRING;
      } else {
        String value = s.toUpperCase();
        if (value.equals("INT")) {
          return INTEGER;
        } else if (value.equals("BOOL")) {
          return BOOLEAN;
        }
        // Any other unknown name makes valueOf throw IllegalArgumentException.
        return valueOf(value);
      }
    }
  }

  /**
   * Represents modes that can be configured on the field indicating how a field's contents should be tokenized.
   * It can be explicitly enabled, disabled or left to AUTO where the type of the {@link SchemaField} is considered.
   * <p>
   * Note, a non-null value from the filesystem has the following parse mechanisms:
   * <ul>
   * <li>auto = AUTO
   * <li>true = YES
   * <li>false = NO
   * <li>anything else = YES for known true-values, NO for anything else
   * </ul>
   */
  @XmlEnum
  public static enum TokenizeMode {
    /** Never tokenize. */
    NO,
    /** Tokenize when the type supports tokenization. */
    YES,
    /** If the field is indexed use the type the tokenize flag. */
    AUTO;

    /**
     * A null value means AUTO. Any non-null text other than "auto" or a value that parses as true
     * becomes NO.
     */
    public static TokenizeMode fromExternal(String value) {
      if (value != null) {
        value = value.toUpperCase();
        if (value.equals("AUTO")) {
          return AUTO;
        } else if (ObjectUtils.toBooleanValue(value, false)) {
          // Handles *most* true values
          return YES;
        }
        return NO;
      } else {
        return AUTO;
      }
    }
  }

  /**
   * Represents the mode that can be configured on the field indicating how a field's contents should be case-sensitivity.
   * It can be explicitly enabled, disabled or left to AUTO where the type of the {@link SchemaField} is considered.
   * <p>
   * Note, a non-null value from the filesystem has the following parse mechanisms:
   * <ul>
   * <li>auto = AUTO
   * <li>true = YES
   * <li>false = NO
   * <li>anything else = YES for known true-values, NO for anything else
   * </ul>
   */
  @XmlEnum
  public static enum LowerCaseMode {
    /** Never apply lowercase - NOTE, non-tokenized types are case-sensitive during indexed searching. */
    NO,
    /** Apply lowercase when the type supports tokenization. */
    YES,
    /** Apply lowercase when the field is tokenized. */
    AUTO;

    /**
     * Parses the same way as TokenizeMode.fromExternal: null gives AUTO, and unrecognized text
     * gives NO.
     */
    public static LowerCaseMode fromExternal(String value) {
      if (value != null) {
        value = value.toUpperCase();
        if (value.equals("AUTO")) {
          return AUTO;
        } else if (ObjectUtils.toBooleanValue(value, false)) {
          // Handles *most* true values
          return YES;
        }
        return NO;
      } else {
        return AUTO;
      }
    }
  }

  /**
   *
   * Check if the specified name is a valid externalized form for a fields
   * name.
   * @param name field name
   * @return true if valid
   */
  public static boolean isValidStaticField(String name) {
    // Assumes a non-empty name, since charAt(0) throws on an empty string. A leading '_' is
    // allowed, but '.' and '-' are not.
    if (!Character.isLetterOrDigit(name.charAt(0)) && '_' != name.charAt(0)) {
      return false;
    }
    for (char ch : name.toCharArray()) {
      if (!Character.isLetterOrDigit(ch) && (ch != '.') && (ch != '-') && (ch != '_')) {
        return false;
      }
    }
    return true;
  }

  // A bare "*" is valid. Otherwise the rest, starting at the first letter after the '*', must be a
  // valid static name.
  public static boolean isValidDynamicField(String name) {  
    if (name.length() == 1 && name.equals("*")) {
      return true;
    }
    int pos = 1;
    // Skips leading non-letters after the '*', e.g. "*_1abc" is checked as "abc". A name with no
    // letter after the '*' runs past the end and throws StringIndexOutOfBoundsException.
    while (!Character.isLetter(name.charAt(pos))) {
      pos++;
    }
    return name.startsWith("*") && isValidStaticField(name.substring(pos));
  }

  /**
   * Returns the maximum number of tokens that will be indexed for this field. By default this is
   * 10,000. A negative value is treated as {@link Integer#MAX_VALUE}.
   * 
   * @return the max number of tokens
   */
  @JsonIgnore
  @com.bradato.util.SuppressWarnings("BX_BOXING_IMMEDIATELY_UNBOXED")
  public int getMaxTokens() {
    if (this.maxTokens == null) {
      this.maxTokens = getProperty("index.maxTokens", 10_000);
      // A negative property value means unlimited, e.g. -1 becomes Integer.MAX_VALUE. A missing
      // property gives 10000.
      this.maxTokens = (int) (this.maxTokens < 0 ? Integer.MAX_VALUE : this.maxTokens);
    }
    return this.maxTokens;
  }

  /**
   * Set the maximum number of tokens that will be indexed for this field.
   * @param maxTokens The max number of tokens.
   */
  public void setMaxTokens(int maxTokens) {
    // Bypasses the negative-value normalization and the property lookup done in getMaxTokens.
    this.maxTokens = maxTokens;
  }

  @Override
  public SchemaField clone() {
    try {
      SchemaField sf = (SchemaField) super.clone();
      // The properties map and includeFields get their own copies. schemaProperties remains
      // shared with the original.
      sf.properties = new BaseTypesMap<>(this.properties.size());
      sf.properties.putAll(this.properties);
      sf.includeFields = new ArrayList<>(this.includeFields);
      return sf;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Hash code based on the field name.
   * @return the hash code
   */
  @Override
  public int hashCode() {
    // Based on the name only. This stays consistent with equals, because equal fields always share
    // a name.
    return ObjectUtils.hashCode(name);
  }

  /**
   * Test to see if the given object is equal to the SchemaField.
   * @param other to check equality with
   * @return true if equal
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof SchemaField) {
      SchemaField field = (SchemaField) other;
      return Objects.equals(this.name, field.name)
          && (this.type == field.type)
          && Objects.equals(this.displayName, field.displayName)
          && (this.realTime == field.realTime)
          && (this.indexed == field.indexed)
          && (this.stored == field.stored)
          && (this.sort == field.sort)
          && (this.tokenize == field.tokenize)
          && (this.lowercase == field.lowercase)
          && (this.dynamic == field.dynamic)
          && (this.multiValue == field.multiValue)
          && Objects.equals(this.includeFields, field.includeFields)
          && Objects.equals(this.defaultValue, field.defaultValue)
          && Objects.equals(this.properties, field.properties);
    }
    return false;
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Going through setName re-validates the name and restores the dynamic flag and suffix, which
    // are not written out.
    setName((String) in.readObject());
    // Must read in exactly the order writeExternal writes, since the stream has no field tags.
    setType((Type) in.readObject());
    setDisplayName((String) in.readObject());
    setRealTime(in.readBoolean());
    setIndexed(in.readBoolean());
    setStored(in.readBoolean());
    setSort(in.readBoolean());
    setMultiValue(in.readBoolean());
    setTokenizeMode((TokenizeMode) in.readObject());
    setLowerCaseMode((LowerCaseMode) in.readObject());
    setDefaultValue((String) in.readObject());
    int includeCount = in.readInt();
    for (int i = 0; i < includeCount; ++i) {
      // Appends to the existing list, so this assumes a freshly constructed instance.
      this.includeFields.add((String) in.readObject());
    }
    int propCount = in.readInt();
    for (int i = 0; i < propCount; ++i) {
      this.properties.put((String) in.readObject(), (String) in.readObject());
    }
    int schemaPropCount = in.readInt();
    // A zero count leaves schemaProperties null, which matches writers that had none or were not
    // writing standalone.
    if (schemaPropCount != 0) {
      this.schemaProperties = new HashMap<>();
      for (int i = 0; i < schemaPropCount; ++i) {
        this.schemaProperties.put((String) in.readObject(), (String) in.readObject());
      }
    }
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    writeExternal(out, true);
  }

  // Callers passing standalone=false write a zero schema-property count. Readers then get null
  // schema properties.
  protected void writeExternal(ObjectOutput out, boolean standalone) throws IOException {
    out.writeObject(this.name);
    out.writeObject(this.type);
    out.writeObject(this.displayName);
    out.writeBoolean(this.realTime);
    out.writeBoolean(this.indexed);
    out.writeBoolean(this.stored);
    out.writeBoolean(this.sort);
    out.writeBoolean(this.multiValue);
    out.writeObject(this.tokenize);
    out.writeObject(this.lowercase);
    out.writeObject(this.defaultValue);
    out.writeInt(this.includeFields.size());
    for (String include : this.includeFields) {
      out.writeObject(include);
    }
    out.writeInt(this.properties.size());
    for (Map.Entry<String, String> entry : this.properties.entrySet()) {
      out.writeObject(entry.getKey());
      out.writeObject(entry.getValue());
    }
    // only serialize out the schema properties when the field is written standalone
    if (standalone && (this.schemaProperties != null) && (this.schemaProperties.size() != 0)) {
      out.writeInt(this.schemaProperties.size());
      for (Map.Entry<String, String> entry : this.schemaProperties.entrySet()) {
        out.writeObject(entry.getKey());
        out.writeObject(entry.getValue());
      }
    } else {
      out.writeInt(0);
    }
  }
  
  /* json serialization concerns */
  
  @JsonProperty(value = "type")
  @JsonInclude(Include.ALWAYS)
  private String getType_json() {
    // Always emitted, even for the default STRING, because this getter is marked Include.ALWAYS.
    return this.type.toString().toLowerCase();
  }  
  @SuppressWarnings("unused")
  private void setType_json(String value) {
    this.type = Type.fromExternal(value);
  }
  
  @JsonProperty(value = "tokenize")
  // Do not serialize the TokenizeMode.AUTO
  @JsonInclude(Include.NON_NULL)
  @SuppressWarnings("boxing")
  private Object getTokenize_json() {
    // AUTO maps to null, and NON_NULL then leaves the tokenize key out of the JSON entirely.
    Boolean value = null;
    if (this.tokenize == TokenizeMode.YES) {
      value = true;
    } else if (this.tokenize == TokenizeMode.NO) {
      value = false;
    }
    return value;
  }  
  @SuppressWarnings("unused")
  private void setTokenize_json(Object value) {
    if (value instanceof Boolean) {
      if ((Boolean)value) {
        this.tokenize = TokenizeMode.YES;
      } else {
        this.tokenize = TokenizeMode.NO;
      }
    } else if (value != null) {
      // Accepts text like "auto" or "yes". Unknown text makes valueOf throw
      // IllegalArgumentException.
      this.tokenize = TokenizeMode.valueOf(value.toString().toUpperCase());
    } else {
      // Handle the @JsonInclude(Include.NON_NULL) rule.
      this.tokenize = TokenizeMode.AUTO;
    }
  }  
  
  @JsonProperty(value = "lowercase")
  private Object getLowerCase_json() {
    // AUTO becomes null. Whether it is omitted depends on the class-level NON_DEFAULT rule, since
    // this getter has no NON_NULL override.
    Boolean value = null;
    if (this.lowercase == LowerCaseMode.YES) {
      value = true;
    } else if (this.lowercase == LowerCaseMode.NO) {
      value = false;
    }
    return value;
  }  
  @SuppressWarnings("unused")
  private void setLowerCase_json(Object value) {
    if (value instanceof Boolean) {
      if ((Boolean)value) {
        this.lowercase = LowerCaseMode.YES;
      } else {
        this.lowercase = LowerCaseMode.NO;
      }
    } else if (value != null) {
      // Text such as "auto" is accepted. Any name outside the enum throws.
      this.lowercase = LowerCaseMode.valueOf(value.toString().toUpperCase());
    } else {
      // A missing value means AUTO.
      this.lowercase = LowerCaseMode.AUTO;
    }
  }  
}
