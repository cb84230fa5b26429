package com.bradato.sdk.schema;

import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Document representing schema including fields, user defined fields and properties.
 * 
 */
@XmlType
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonPropertyOrder( { "name", "defaultSearchField", "properties", "udfs", "fields" } )
public class Schema implements Iterable<SchemaField>, SchemaFieldProperties, Externalizable, Cloneable
{

  private static final long serialVersionUID = 4303160799929825829L;
  private static final Comparator<SchemaField> DYNAMIC_FIELD_COMPARATOR = new DynamicFieldComparator();
  /**
   * The name of the default global schema.
   */
  public static final String DEFAULT_SCHEMA_NAME = "default";
  /**
   * The system field for the document id.
   */
  public static final String UID_FIELD = ".id";
  
  /**
   * Config property name for dynamic field lookup cache.
   */
  @Deprecated
  public static final String PROP_CACHE_DYNAMIC_FIELD_LOOKUPS =  "schema.cache.dynamicField.lookups";
  
  private String name;
  private String defaultSearchField = "content";
  
  @JsonIgnore
  @com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
  private transient Map<String, SchemaField> fields = new LinkedHashMap<String, SchemaField>();
  private Map<String, UserDefinedFieldDef> udfs = new LinkedHashMap<String, UserDefinedFieldDef>();
  
  @JsonIgnore
  private List<SchemaField> dynamicFields = new ArrayList<SchemaField>();
  
  private BaseTypesMap<String,String> properties =
      new BaseTypesMap<>();
          
  // These system fields are never stored in fields. getField answers them by name, and addField
  // rejects any name starting with '.'.
  private static final SchemaField UID_SCHEMA_FIELD = new SchemaField(UID_FIELD, SchemaField.Type.STRING, true);
  private static final SchemaField FIELD_NAMES_SCHEMA_FIELD = new SchemaField(".fields", SchemaField.Type.STRING, true);
  
  static
  {
    UID_SCHEMA_FIELD.setTokenizeMode(SchemaField.TokenizeMode.NO);
    UID_SCHEMA_FIELD.addProperty("index.wildcards", "false");
    
    FIELD_NAMES_SCHEMA_FIELD.setStored(false);
    FIELD_NAMES_SCHEMA_FIELD.setTokenizeMode(SchemaField.TokenizeMode.NO);
  }
  
  /**
   * Constructs a new schema named {@code default}. 
   */
  public Schema()
  {
    this(DEFAULT_SCHEMA_NAME);
  }
  
  /**
   * Constructs a new schema with the given {@code name}.
   * @param name the name of the schema.
   */
  public Schema(String name)
  {
    this.name = name;
  }
  
  /**
   * @param field the field name to test
   * @return true if field is the default search field
   */
  public static boolean isDefaultSearchField(String field)
  {
    // Null, "*" and the full-width asterisk U+FF0A all mean the default search field. An empty
    // string does not.
    if (field == null)
    {
      return true;
    }
    else if (field.length() == 1)
    {
      char c = field.charAt(0);
      return (c == '*' || c == '\uFF0A');
    }
    return false;
  }

  /**
   * Resolves the given field name to a valid field name in the indexer.
   * Concept searches and '*' are mapped into {@link #defaultSearchField}
   * @param field the field to resolve
   * @return a field name to use.
   */
  public String resolveFieldName(String field)
  {
    if (isDefaultSearchField(field)) 
    {
      return this.defaultSearchField;
    }
    else return field;
  }

  /**
   * Add a field to this schema.
   * If field is a dynamic schema field type, it's 'real' name (including the '*') should be used.
   * 
   * @param fieldName the name of the field to add
   * @return newly created SchemaField object
   */
  public SchemaField addField(String fieldName)
  {
    return this.addField(new SchemaField(fieldName));
  }

  /**
   * Add a field to this schema and attach this schema's properties to it.
   * If the field being added is a dynamic type the 'real name' (SchemaField#getName()) should be used.
   * 
   * @param field the new {@link SchemaField}to be added
   * @return the added SchemaField object.
   * @throws IllegalArgumentException if the field represents a system reserved field
   */
  public SchemaField addField(SchemaField field)
  {
    String fieldName = field.getName();
    String fieldNameLowerCase = fieldName.toLowerCase();

    // Names starting with '.' are reserved for system fields such as .id and .fields.
    if (fieldName.startsWith("."))
    {
      throw new IllegalArgumentException("IllegalField Name: " + fieldName);
    }
    if (field.isDynamic())
    {
      // Replacing a dynamic field of the same lower-cased name removes the old one from the suffix
      // list, so it cannot still match.
      SchemaField previous = this.fields.get(fieldNameLowerCase);
      if (previous != null)
      {
        // there is already a field with this exact name.  Remove it from the dynamic field suffix list.
        this.dynamicFields.remove(previous);
      }
      this.dynamicFields.add(field);
      // keep dynamic field sort order from longest to shortest suffix to match on longer suffixes first.
      Collections.sort(this.dynamicFields, DYNAMIC_FIELD_COMPARATOR);

    }
    
    fields.put(fieldNameLowerCase, field);
    // Passes this schema's own properties map, not a copy.
    field.setSchemaProperties(properties);
    return field; 
  }

  /**
   * Removes the field with the given {@code fieldName} from this {@link Schema} object.  If no such field is present
   * in this schema, does nothing.
   * 
   * @param fieldName the field name to remove.
   */
  public void removeField(String fieldName)
  {
    // A null or empty name finds nothing, so nothing is removed.
    SchemaField field = getField(fieldName);
    if (field != null && this.fields.remove(fieldName.toLowerCase()) != null)
    {
      this.dynamicFields.remove(field);
    }
  }

  /**
   * Get the field for the given field name.  Field names are compared without regard to case.
   * Returns null is there is no such field.
   * 
   * @param fieldName the field name to look up
   * @return the field with the given name, or null if there is none. 
   */
  public SchemaField getField(String fieldName)
  {
    // Null or empty names have no field rather than throwing.
    if (fieldName == null || fieldName.length() <= 0 )
    {
      return null;
    }
    String fieldNameLowerCase = fieldName.toLowerCase();
    SchemaField field = fields.get(fieldNameLowerCase);
    if (field != null) 
    {
      return field;
    }
    
    // see if it uses a dynamic suffix field (if it is a static field)
    if (fieldName.charAt(0) == '.')
    {
      // we'll hard examine our static system fields
      if (UID_FIELD.equals(fieldNameLowerCase))
      {
        return UID_SCHEMA_FIELD;
      }
      if (".fields".equals(fieldNameLowerCase))
      {
        return FIELD_NAMES_SCHEMA_FIELD;
      }
    }
    else if (SchemaField.isValidStaticField(fieldNameLowerCase))
    {
      // assume the sorted dynamic field list will get longest match first.
      for (int i = 0; i < this.dynamicFields.size(); i++)
      {
        SchemaField dynamicField = this.dynamicFields.get(i);
        // First match in longest-suffix-first order wins. With suffixes "_s" and "_name_s",
        // "title_name_s" resolves to the "_name_s" field.
        if (fieldNameLowerCase.endsWith(dynamicField.suffix))
        {
          return dynamicField;
        }
      }
    }
    // no matches
    return null;
  }
  
  /**
   * Add the specified user defined field to this schema, overwriting any udf with the same name.
   * 
   * @param field UserDeinedDef object describing the field.
   */
  public void addUserDefinedField(UserDefinedFieldDef field) {
    // Keyed by lower-cased name, so a UDF differing only by case replaces the earlier one.
    this.udfs.put(field.getName().toLowerCase(), field);
  }
  
  /**
   * Removes the only user defined field with the given {@code name} defined in this {@link Schema}. If no such field is
   * defined in this {@link Schema}, does nothing.
   * @param name the name of the user defined field to remove
   */
  public void removeUserDefinedField(String name)
  {
    if (name != null)
    {
      this.udfs.remove(name.toLowerCase());
    }
  }
  
  /**
   * Gets the user defined field with the name specified or null if it does not 
   * exist in this schema.
   * 
   * @param name Name of the field to get.
   * @return UserDefinedDef for the field or null if it does not exist.
   */
  public UserDefinedFieldDef getUserDefinedField(String name) {
    return (name != null)?udfs.get(name.toLowerCase()):null;
  }
  
  /**
   * Get all user defined fields in this schema in an List.
   * @return A list of all udfs defined.
   */
  @XmlElement(name = "udfs")
  @JsonProperty("udfs")  
  public List<UserDefinedFieldDef> getUserDefinedFields() {
    return new ArrayList<UserDefinedFieldDef>(this.udfs.values());
  }
  
  /**
   * Sets the list of user defined fields to the name of this schema.  This clears all current
   * user defined fields. 
   * 
   * @param value the new list of user defined fields
   */
  public void setUserDefinedFields(List<UserDefinedFieldDef> value) {
    
    if (value != null) {
        // A ConcurrentHashMap does not keep insertion order, so getUserDefinedFields() may list
        // these in any order after this call. Duplicate names keep the last entry. A null list
        // clears all UDFs instead.
        Map<String, UserDefinedFieldDef> newValue = new ConcurrentHashMap<String, UserDefinedFieldDef>(value.size());
        for (UserDefinedFieldDef udf: value) {
            newValue.put(udf.getName().toLowerCase(), udf);
        }
        this.udfs = newValue;
    } else {   
        this.udfs.clear();
    }
  }

  /**
   * Return the field name by its 0-based index.
   * 
   * @param index the 0-based index of the field
   * @return the fieldname (or null if there is no such field)
   */
  public String getFieldNameByIndex(int index)
  {
    // Indexes follow insertion order of fields. Lookup walks the map, so cost grows with the
    // index.
    if (index < 0 || index >= fields.size())
    {
      return null;
    }
    else
    {
      int i = 0;
      for (Map.Entry<String, SchemaField> entry: this.fields.entrySet())
      {
        if (index == i)
        {
          return entry.getValue().getName();
        }
        i++;
      }
      
      
    }
    return null;
  }
  
  /**
   * Gets the number of {@link SchemaField}s managed by this {@link Schema} object.
   * 
   * @return Returns a count of the number of fields in this schema.
   */
  @JsonIgnore
  public int getNumberOfFields()
  {
    return this.fields.size();
  }

  /**
   * Gets the name of this {@link Schema} object.  
   * @return the name specified for this {@link Schema} object at construction time.
   */
  @XmlAttribute
  public String getName()
  {
    return this.name;
  }

  private void setName(String s)
  {
    this.name = s;
  }

  /**
   * Gets the fieldName to use for a concept or default search.
   * 
   * @return Name of default search field.
   */
  @XmlAttribute
  public String getDefaultSearchField()
  {
    return this.defaultSearchField;
  }

  /**
   * Sets the default search field to use for concept or default searches
   * 
   * @param dsf the name of the default search field
   */
  public void setDefaultSearchField(String dsf)
  {
    this.defaultSearchField = dsf;
  }

  /* (non-Javadoc)
   * @see java.lang.Iterable#iterator()
   */
  @Override
  public Iterator<SchemaField> iterator()
  {
    return fields.values().iterator();
  }

  /**
   * @return True if any field in this schema is a real time field.
   */
  public boolean containsRealTimeFields() {
    for (SchemaField field : fields.values())
    {
      if (field.isRealTime())
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * @return True if there are any user defined fields in this schema.
   */
  public boolean containsUserDefinedFields() {
    return this.udfs.size() != 0;
  }
  
  /**
   * Determines if the {@link Schema} represented by this {@link Schema} contains a {@link SchemaField} with the given
   * {@code fieldName}.  Note that if field names differ only by the case of letters in the field name, this method
   * (along with most methods in {@link Schema} returns true for both field names.
   * @param fieldName the name of the {@link SchemaField} to test for containment in this {@link Schema}.
   * @return true if this {@link Schema} contains the field with the name specified, false otherwise.
   * @throws NullPointerException if {@code fieldName} is null.
   */
  public boolean containsField(String fieldName)
  {
    return fields.containsKey(fieldName.toLowerCase());
  }

  public boolean containsProperty(String property) 
  {
    return this.properties.containsKey(property);
  }
  
  public void setProperty(String property, String value)
  {
    this.properties.put(property, value);
  }

  public String getProperty(String property)
  {
    return this.properties.get(property);
  }
  
  public String getProperty(String property, String defaultValue)
  {
    // Converts the stored string, falling back to the default when the value is absent or cannot
    // be converted.
    return ObjectUtils.toStringValue(this.properties.get(property), defaultValue);
  }
  
  public boolean getProperty(String property, boolean defaultValue)
  {
    return ObjectUtils.toBooleanValue(this.properties.get(property), defaultValue);
  }

  public int getProperty(String property, int defaultValue)
  {
    return ObjectUtils.toIntValue(this.properties.get(property), defaultValue);
  }

  public long getProperty(String property, long defaultValue)
  {
    return ObjectUtils.toLongValue(this.properties.get(property), defaultValue);
  }
  
  public float getProperty(String property, float defaultValue)
  {
    return ObjectUtils.toFloatValue(this.properties.get(property), defaultValue);
  }

  public double getProperty(String property, double defaultValue)
  {
    return ObjectUtils.toDoubleValue(this.properties.get(property), defaultValue);
  }

  public BaseTypesMap<String, String> getProperties()
  {
    return this.properties;
  }
  
  private void setProperties(BaseTypesMap<String, String> props)
  {
    //dont clear this if we are setting this with ourselves.
    if (props == this.properties) { return; }
    
    this.properties.clear();
    if (props != null)
    {
      this.properties.putAll(props);
    }
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "Schema: " + this.getName();
  }
  
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Uses only the name. This stays consistent with equals(), which requires equal names among
    // other things.
    return Objects.hashCode(this.name);
  }



  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other)
  {
    if (other instanceof Schema)
    {
      Schema schema = (Schema)other;
      // dynamicFields is not compared because it is derived from fields.
      return Objects.equals(this.name, schema.name) &&
             Objects.equals(this.defaultSearchField, schema.defaultSearchField) &&
             Objects.equals(this.fields, schema.fields) &&
             Objects.equals(this.udfs, schema.udfs) &&
             Objects.equals(this.properties, schema.properties);
    }
    return false;
  }



  final static class DynamicFieldComparator implements Comparator<SchemaField>, Serializable
  {
    private static final long serialVersionUID = 1L;
   
    @Override
    public int compare(SchemaField a, SchemaField b)
    {
      // A null suffix counts as length 0 and sorts last. Lengths are never negative, so the
      // subtraction cannot overflow.
      int alen = a.suffix != null ? a.suffix.length() : 0;
      int blen = b.suffix != null ? b.suffix.length() : 0;
      return blen - alen;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other)
    {
      return other instanceof DynamicFieldComparator; 
    }
  }
  
  /**
   * Ineffective, always returns false.
   * @return always false.
   */
  @Deprecated
  @JsonIgnore
  @XmlTransient
  public boolean isCacheDynamicFieldLookups()
  {
    return false;
  }

  /**
   * Ineffective no-op.
   * @param value no effect to function
   */
  @Deprecated
  public void setCacheDynamicFieldLookups(boolean value)
  {
  }

  @Override
  public Schema clone()
  {
    try
    {
      Schema clone = (Schema) super.clone();
      
      // The clone needs its own properties and dynamic list before the fields are re-added.
      // Otherwise addField would pass the original's properties map and append to the original's
      // dynamic list.
      clone.properties = new BaseTypesMap<>(properties.size());
      clone.properties.putAll(this.properties);
      
      clone.dynamicFields = new ArrayList<>(dynamicFields.size());
      
      clone.fields = new LinkedHashMap<>(this.fields.size());
      for (SchemaField sf : this.fields.values())
      {
        // Re-adding through addField rebuilds the lower-cased keys and the sorted dynamic list for
        // the clone.
        clone.addField(sf.clone());
      }
      
      // The clone always uses insertion-ordered maps, even when the original holds a
      // ConcurrentHashMap from setUserDefinedFields.
      clone.udfs = new LinkedHashMap<>(this.udfs.size());
      for (UserDefinedFieldDef udf: this.udfs.values())
      {
        clone.addUserDefinedField(udf.clone());
      }
      
      return clone;
    }
    catch (CloneNotSupportedException e)
    {
      throw new RuntimeException(e);
    }

    
  }

  @XmlElement(name="fields")
  @JsonProperty("fields")
  private SchemaField[] getSchemaFields_JAXB()
  {
    return this.fields.values().toArray(new SchemaField[0]);
  }
  private void setSchemaFields_JAXB(SchemaField[] schemaFields)
  {
    // Goes through addField, so keys are lower-cased, dynamic fields are sorted and reserved names
    // are rejected. Adds to existing fields rather than replacing them. A null array throws
    // NullPointerException.
    for (SchemaField sf : schemaFields)
    {
      this.addField(sf);
    }
  }

  /* (non-Javadoc)
   * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    // Reads must follow writeExternal's order exactly: name, default search field, counted
    // properties, counted fields, counted UDFs.
    setName((String)in.readObject());
    setDefaultSearchField((String)in.readObject());
    
    int propCount = in.readInt();
    for (int i=0; i<propCount; i++)
    {
      String key = (String)in.readObject();
      String value = (String)in.readObject();
      setProperty(key, value);
    }

    int fieldCount = in.readInt();
    for (int i=0; i<fieldCount; i++)
    {
      SchemaField field = new SchemaField();
      field.readExternal(in);
      // Added through addField, so a stream containing a '.'-prefixed field name fails with
      // IllegalArgumentException.
      addField(field);
    }

    int udfCount = in.readInt();
    for (int i=0; i<udfCount; i++)
    {
      UserDefinedFieldDef udf = new UserDefinedFieldDef();
      udf.readExternal(in);
      addUserDefinedField(udf);
    }
  }

  /* (non-Javadoc)
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    // Any change to this order or these counts must be matched in readExternal.
    out.writeObject(name);
    out.writeObject(defaultSearchField);
    
    out.writeInt(properties.size());
    for (Map.Entry<String, String> entry : properties.entrySet())
    {
      out.writeObject(entry.getKey());
      out.writeObject(entry.getValue());
    }
    
    out.writeInt(fields.size());
    for (SchemaField field : fields.values())
    {
      field.writeExternal(out, false);
    }

    out.writeInt(udfs.size());
    for (UserDefinedFieldDef udf : udfs.values())
    {
      udf.writeExternal(out);
    }

  }

  
}
