package com.bradato.sdk.search.facet;

import com.bradato.util.BradatoDateFormat;
import com.bradato.util.ObjectUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A list of facet buckets plus optional attributes.
 *
 */
public class FacetBuckets implements Consumer<FacetBucket>, Externalizable, Cloneable, Iterable<FacetBucket> {
  private static final long serialVersionUID = 5601L;

  protected static final FacetBucket[] DEFAULT_BUCKETS = new FacetBucket[0];

  /** Attribute name for the sum of the bucket values -- e.g. number or date (specified in seconds since epoch) */
  public static final String SUM_ATTR = "sum";
  
  /** Attribute name for the sum of the squares of the bucket values -- e.g. number or date (specified in seconds since epoch) */
  public static final String SUM_OF_SQUARES_ATTR = "sumOfSquares";
  
  /** Attribute name for the min bucket value -- e.g. number or date (specified in seconds since epoch) */
  public static final String MIN_ATTR = "min";
  
  /** Attribute name for the max bucket value -- e.g. number or date (specified in seconds since epoch) */
  public static final String MAX_ATTR = "max";
  
  /** Attribute name for the arithmetic mean -- a float or long (specified in ms) */
  public static final String MEAN_ATTR = "mean";

  /** Attribute name for the variance */
  public static final String VARIANCE_ATTR = "var";

  /** Attribute name for the midpoint */
  public static final String MIDPOINT_ATTR = "midpoint";

  /** Attribute name for the standard deviation */
  public static final String STDEV_ATTR = "stdev";
  
  private String name;
  private String field;
  private String displayName = null;
  
  /** The facet buckets. */
  private FacetBucket[] buckets = DEFAULT_BUCKETS;
  
  /** The number of facet buckets. */
  private int size = 0;
  
  /** The facet attributes. */
  private Attribute attributes = null;
  
  /**
   * Gets the name of the facet -- typically this is the name of the virtual field, but not necessarily unique
   * across requests.
   *
   * @return the name of the facet
   */
  public String getName() {
    return name;
  }
  
  /**
   * Sets the name of the facet -- typically this is the name of the virtual field, but not necessarily unique
   * across requests.
   *
   * @param value name the facet name
   */
  public void setName(String value) {
    this.name = value;
  }
  
  /**
   * Gets name of the backing real or virtual field this facet was computed over.
   * 
   * @return the name of the field this facet was computed over
   */
  public String getField() {
    return this.field;
  }
  
  /**
   * Sets name of the backing real or virtual field this facet was computed over.
   * 
   * @param value the name of the field this facet was computed over
   */
  public void setField(String value) {
    this.field = value;
  }
  
  protected String getFilterField() {
    // Falls back to the facet name when no backing field was set.
    return this.field != null ? this.field : this.name;
  }
  
  /**
   * Gets the human readable display name of the facet -- typically a virtual field's display name.
   * 
   * @return the display name
   */
  public String getDisplayName() {
    return this.displayName;
  }
  
  /**
   * Sets the human readable display name of the facet -- typically a virtual field's display name.
   * 
   * @param value the display name
   */
  public void setDisplayName(String value) {
    this.displayName = value;
  }
  
  /**
   * Gets the value of the i'th facet bucket.
   *
   * @param index the index of the desired facet bucket
   * @return the value of the i'th facet bucket
   */
  public FacetBucket get(int index) {
    if (index >= 0 && index < this.size) {
      return this.buckets[index];
    }
    throw new IndexOutOfBoundsException(Integer.toString(index));
  }
  
  /**
   * Gets the facet buckets.
   *
   * @return the facet buckets
   */
  public Iterator<FacetBucket> iterator() {
    return new BucketIterator();
  }
  
  public void forEach(Consumer<? super FacetBucket> consumer) {
    for (int i = 0; i < this.size; ++i) {
      consumer.accept(this.buckets[i]);
    }
  }
  
  public boolean contains(Predicate<FacetBucket> predicate) {
    for (int i = 0; i < this.size; ++i) {
      if (predicate.test(this.buckets[i])) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Adds a new bucket to this list.
   *
   * @param bucket new bucket
   */
  public void add(FacetBucket bucket) {
    if (bucket != null) {
      if (this.buckets.length == this.size) {
        // Capacity grows as length * 2 + 1, so an empty list goes 0, 1, 3, 7, 15; the + 1 is what
        // lets growth start from the shared zero-length DEFAULT_BUCKETS.
        this.buckets = Arrays.copyOf(this.buckets, (this.buckets.length * 2) + 1);
      }
      this.buckets[this.size] = bucket;
      ++this.size;
    }
  }
  
  /**
   * Adds the buckets.
   *
   * @param value the buckets value
   */
  public void addAll(Iterable<FacetBucket> value) {
    if (value != null) {
      // Passing this as the consumer routes every element through add, so null buckets are
      // skipped.
      value.forEach(this);
    }
  }
  
  /**
   * Adds a new bucket to this list.
   *
   * @param bucket new bucket
   */
  public void accept(FacetBucket bucket) {
    add(bucket);
  }
  
  /**
   * Expands this buckets capacity to hold at least the given number of items.
   *
   * @param capacity the capacity
   */
  public void ensureCapacity(int capacity) {
    // Capacity is never reduced; a smaller request is ignored.
    if (this.buckets.length < capacity) {
      this.buckets = Arrays.copyOf(this.buckets, capacity);
    }
  }
  
  /**
   * Sorts the buckets.
   *
   * @param c the buckets c
   */
  public void sort(Comparator<FacetBucket> c) {
    // Only the first size slots are sorted, because the spare slots past size hold nulls.
    Arrays.sort(this.buckets, 0, this.size, c);
  }
  
  /**
   * Removes last bucket.
   *
   */
  public FacetBucket removeLast() {
    if (this.size != 0) {
      --this.size;
      final FacetBucket b = this.buckets[this.size];
      // Nulling the vacated slot drops the reference, so a removed bucket is not held by the spare
      // capacity.
      this.buckets[this.size] = null;
      return b;
    } else {
      throw new NoSuchElementException();
    }
  }
  
  /**
   * Removes all of the buckets, but retains attribute data.
   *
   */
  public void clear() {
    // Attributes, name, field and display name are kept; only the buckets and their capacity are
    // dropped.
    this.buckets = DEFAULT_BUCKETS;
    this.size = 0;
  }
  
  /**
   * Returns whether a bucket with the given label exists.
   *
   * @param label the label name
   */
  public boolean containsBucket(String label) {
    return getBucket(label) != null;
  }
  
  /**
   * Returns the bucket whose display value is the given label, or null if it doesn't exist.
   *
   * @param label the label name
   */
  public FacetBucket getBucket(String label) {
    for (int i = 0; i < this.size; ++i) {
      final FacetBucket b = this.buckets[i];
      // label must not be null or this throws. A bucket with a null display value never matches,
      // and the first match wins.
      if (label.equals(b.getDisplayValue())) {
        return b;
      }
    }
    return null;
  }
  
  /**
   * Gets the size.
   *
   * @return the size
   */
  public int size() {
    return this.size;
  }
  
  /**
   * Gets all additional attributes associated with this facet.
   * 
   * @return the attributes
   */
  public Iterable<Entry<String, Object>> attributes() {
    // Returns the live head node of the attribute list, whose iterator rejects remove() and whose
    // entries reject setValue().
    return this.attributes != null ? this.attributes : Collections.emptyList();
  }
  
  /**
   * Gets the statistics computed for this buckets.
   *
   * @param totalCount the total number of documents considered by this facet
   */
  protected FacetStatistics getStatistics(long totalCount) {
    // Returns null unless at least one of sum, sumOfSquares, min or max is present. Other
    // attributes such as mean or stdev are not read here.
    FacetStatistics stats = null;
    
    for (Attribute a = this.attributes; a != null; a = a.next) {
      if (a.name.equals(SUM_ATTR)) {
        stats = stats == null ? new FacetStatistics(totalCount) : stats;
        stats.setSum(a.value);
      } else if (a.name.equals(SUM_OF_SQUARES_ATTR)) {
        stats = stats == null ? new FacetStatistics(totalCount) : stats;
        stats.setSumOfSquares(a.value);
      } else if (a.name.equals(MIN_ATTR)) {
        stats = stats == null ? new FacetStatistics(totalCount) : stats;
        stats.setMin(a.value);
      } else if (a.name.equals(MAX_ATTR)) {
        stats = stats == null ? new FacetStatistics(totalCount) : stats;
        stats.setMax(a.value);
      }
    }
    
    return stats;
  }
  
  /**
   * Returns an additional attribute associated with this facet.
   * 
   * @param name the name of the attribute
   * 
   * @return the value of the attribute, or null if it doesn't exist
   */
  public Object getAttribute(String name) {
    // Returns the first match; setAttribute keeps names unique, so there is normally only one.
    for (Attribute a = this.attributes; a != null; a = a.next) {
      if (a.name.equals(name)) {
        return a.value;
      }
    }
    return null;
  }
  
  /**
   * Returns an additional attribute associated with this facet.
   * 
   * @param name the name of the attribute
   * @param defaultValue the default value
   * 
   * @return the string value of the attribute, or the default value if it doesn't exist
   */
  public String getAttribute(String name, String defaultValue) {
    Object value = getAttribute(name);
    return value != null ? value.toString() : defaultValue;
  }
  
  /**
   * Returns an additional attribute associated with this facet.
   * 
   * @param name the name of the attribute
   * @param defaultValue the default value
   * 
   * @return the boolean value of the attribute, or the default value if it doesn't exist
   */
  public boolean getAttribute(String name, boolean defaultValue) {
    return ObjectUtils.toBooleanValue(getAttribute(name), defaultValue);
  }
  
  /**
   * Returns an additional attribute associated with this facet.
   * 
   * @param name the name of the attribute
   * @param defaultValue the default value
   * 
   * @return the integer value of the attribute, or the default value if it doesn't exist
   */
  public int getAttribute(String name, int defaultValue) {
    Object value = getAttribute(name);
    // Non-numeric values, including strings that look like numbers, yield the default; intValue()
    // truncates larger or fractional numbers.
    return value instanceof Number ? ((Number) value).intValue() : defaultValue;
  }
  
  /**
   * Returns an additional attribute associated with this facet.
   * 
   * @param name the name of the attribute
   * @param defaultValue the default value
   * 
   * @return the long value of the attribute, or the default value if it doesn't exist
   */
  public long getAttribute(String name, long defaultValue) {
    Object value = getAttribute(name);
    return value instanceof Number ? ((Number) value).longValue() : defaultValue;
  }
  
  /**
   * Returns an additional attribute associated with this facet.
   * 
   * @param name the name of the attribute
   * @param defaultValue the default value
   * 
   * @return the double value of the attribute, or the default value if it doesn't exist
   */
  public double getAttribute(String name, double defaultValue) {
    Object value = getAttribute(name);
    return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
  }
  
  /**
   * Returns an additional attribute associated with this facet.
   * 
   * @param name the name of the attribute
   * @param defaultValue the default value
   * 
   * @return the date value of the attribute, or the default value if it doesn't exist
   */
  public Date getAttribute(String name, Date defaultValue) {
    Object value = getAttribute(name);
    return value instanceof Date ? (Date) value : defaultValue;
  }
  
  /**
   * Sets the additional attributes associated with this facet.
   * 
   * @param value map of additional attributes
   */
  public void setAttributes(Map<String, Object> value) {
    // This replaces the whole list, dropping earlier attributes. Entries with a null key or null
    // value are skipped, and the map's iteration order becomes the stored order.
    Attribute root = null;
    Attribute parent = null;
    
    if (value != null) {
      for (Entry<String, Object> entry : value.entrySet()) {
        Object v = coerceAttribute(entry.getValue());
        if (entry.getKey() != null && v != null) {
          if (root == null) {
            root = new Attribute(entry.getKey(), v);
            parent = root;
          } else {
            parent.next = new Attribute(entry.getKey(), v);
            parent = parent.next;
          }
        }
      }
    }
    
    this.attributes = root;
  }
  
  /**
   * Clears an attribute.
   * 
   * @param name the name of the attribute
   */
  public void removeAttribute(String name) {
    setAttribute(name, null);
  }
  
  /**
   * Sets a single attribute.
   * @param name generally, the name of a recognized attribute.
   * @param value
   */
  public void setAttribute(String name, Object value) {
    // A null or coerced-null value removes an existing entry and adds nothing. Otherwise the first
    // match is updated in place, and a new name is appended at the tail so insertion order is
    // kept.
    Object v = coerceAttribute(value);
    Attribute parent = null;
    for (Attribute a = this.attributes; a != null; a = a.next) {
      if (a.name.equals(name)) {
        if (v != null) {
          a.value = v;
        } else {
          if (parent == null) {
            this.attributes = a.next;
          } else {
            parent.next = a.next;
          }
        }
        return;
      }
      parent = a;
    }
    
    if (v != null) {
      if (parent == null) {
        this.attributes = new Attribute(name, v);
      } else {
        parent.next = new Attribute(name, v);
      }
    }
  }
  
  /**
   * Adds a list of attributes.
   * @param value
   */
  public void addAttributes(Iterable<Entry<String, Object>> value) {
    if (value != null) {
      for (Entry<String, Object> entry : value) {
        setAttribute(entry.getKey(), entry.getValue());
      }
    }
  }
  
  /**
   * Only Date, Number and Boolean keep their type; anything else is stored as its toString(). A
   * typed getter for any other type then returns its default, and a null value means removal.
   */
  private static Object coerceAttribute(Object value) {
    if (value instanceof Date || value instanceof Number || value instanceof Boolean) {
      return value;
    } else if (value != null) {
      return value.toString();
    } else {
      return null;
    }
  }
  
  @Override
  public FacetBuckets clone() {
    try {
      // super.clone() shares the buckets array and the attribute nodes, so both are rebuilt below.
      // Attribute values are shared; buckets are cloned one by one, into an array trimmed to size.
      final FacetBuckets clone = (FacetBuckets) super.clone();
      
      if (this.attributes != null) {
        clone.attributes = new Attribute(this.attributes.name, this.attributes.value);
        Attribute parent = clone.attributes;
        for (Attribute a = this.attributes.next; a != null; a = a.next) {
          parent.next = new Attribute(a.name, a.value);
          parent = parent.next;
        }
      }
      
      if (this.size != 0) {
        clone.buckets = new FacetBucket[this.size];
        for (int i = 0; i < this.size; ++i) {
          clone.buckets[i] = this.buckets[i].clone();
        }
      } else {
        // An empty source resets to the shared empty array rather than keeping the source's spare
        // capacity.
        clone.buckets = DEFAULT_BUCKETS;
      }
      
      return clone;
    } catch (final CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(this.name);
  }
  
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof FacetBuckets)) {
      return false;
    }
    
    FacetBuckets o = (FacetBuckets) other;
    
    // hashCode uses only name, and name is compared here, so equal objects always share a hash
    // code.
    if (this.size != o.size || !Objects.equals(this.name, o.name) || !Objects.equals(this.field, o.field) || !Objects.equals(this.displayName, o.displayName)) {
      return false;
    }
    
    for (int i = 0; i < this.size; ++i) {
      if (!this.buckets[i].equals(o.buckets[i])) {
        return false;
      }
    }
    
    // Attributes are checked in both directions by name rather than by position, so list order
    // does not matter but extra or missing names do. Bucket order above does matter.
    for (Attribute a = this.attributes; a != null; a = a.next) {
      if (!Objects.equals(a.value, o.getAttribute(a.name))) {
        return false;
      }
    }
    for (Attribute a = o.attributes; a != null; a = a.next) {
      if (!Objects.equals(a.value, this.getAttribute(a.name))) {
        return false;
      }
    }
    
    return true;
  }
  
  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();
    
    buffer.append('{');
    if (this.name != null) {
      addAttribute(buffer, "name", this.name).append(", ");
    }
    if (this.field != null) {
      addAttribute(buffer, "field", this.field).append(", ");
    }
    if (this.displayName != null) {
      addAttribute(buffer, "displayName", this.displayName).append(", ");
    }
    // addAttributes ends with ", " when attributes exist, so the buckets key can follow directly.
    addAttributes(buffer);
    if (this.size != 0) {
      buffer.append("\"buckets\" : [");
      buffer.append(get(0));
      for (int i = 1; i < this.size; ++i) {
        buffer.append(", ").append(get(i));
      }
      buffer.append(']');
    } else {
      buffer.append("\"buckets\" : []");
    }
    buffer.append('}');
    
    return buffer.toString();
  }
  
  /**
   * Adds the attributes.
   *
   * @param buffer the buffer
   */
  protected void addAttributes(final StringBuilder buffer) {
    Iterator<Entry<String, Object>> iter = attributes().iterator();
    if (iter.hasNext()) {
      buffer.append("\"attributes\" : {");
      addAttribute(buffer, iter.next());
      while (iter.hasNext()) {
        addAttribute(buffer.append(", "), iter.next());
      }
      buffer.append("}, ");
    }
  }
  
  /**
   * Formats the attribute name and value.
   *
   * @param buffer the buffer
   * @param name the name
   * @param value the long value
   */
  protected static StringBuilder addAttribute(StringBuilder buffer, String name, long value) {
    return buffer.append('"').append(name).append("\" : ").append(value);
  }
  
  /**
   * Adds the attribute.
   *
   * @param buffer the buffer
   * @param entry the attribute entry
   */
  protected static StringBuilder addAttribute(StringBuilder buffer, Entry<String, Object> entry) {
    return addAttribute(buffer, entry.getKey(), entry.getValue());
  }
  
  /**
   * Adds the attribute.
   *
   * @param buffer the buffer
   * @param name the name
   * @param value the value
   */
  protected static StringBuilder addAttribute(StringBuilder buffer, String name, Object value) {
    buffer.append('"').append(name).append("\" : ");
    if (value instanceof Number || value instanceof Boolean) {
      buffer.append(value);
    } else if (value instanceof Date) {
      buffer.append('"').append(BradatoDateFormat.formatMillisecondsOptional((Date) value)).append('"');
    } else if (value != null) {
      buffer.append('"').append(value).append('"');
    } else {
      buffer.append("null");
    }
    return buffer;
  }
  
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(this.name);
    out.writeObject(this.field);
    out.writeObject(this.displayName);
    out.writeInt(this.size);
    for (int i = 0; i < this.size; ++i) {
      out.writeObject(this.buckets[i]);
    }
    for (Attribute a = this.attributes; a != null; a = a.next) {
      out.writeObject(a.name);
      out.writeObject(a.value);
    }
    // A null name marks the end of the attributes, since their count is never written;
    // readExternal stops on it.
    out.writeObject(null);
  }
  
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    this.name = (String) in.readObject();
    this.field = (String) in.readObject();
    this.displayName = (String) in.readObject();
    this.size = in.readInt();
    // The array is sized to exactly size, so the next add grows it to size * 2 + 1.
    this.buckets = new FacetBucket[this.size];
    for (int i = 0; i < this.size; ++i) {
      this.buckets[i] = (FacetBucket) in.readObject();
    }
    // A null name ends the attribute list, matching the null written last by writeExternal.
    // setAttribute keeps the stored order, and a repeated name overwrites the earlier value.
    for (String name = (String) in.readObject(); name != null; name = (String) in.readObject()) {
      setAttribute(name, in.readObject());
    }
  }
  
  /**
   * A single linked-list of attributes for a facet.
   * 
   * 
   */
  private static final class Attribute implements Entry<String, Object>, Iterable<Entry<String, Object>> {
    private final String name;
    private Object value;
    private Attribute next;
    
    /**
     * Constructs a new attribute.
     * 
     * @param name the name of the attribute
     * @param value the value of the attribute
     */
    public Attribute(String name, Object value) {
      this.name = name;
      this.value = value;
    }
    
    /**
     * Visits this attribute and all following attributes in order.
     *
     * @param consumer the consumer
     */
    public void forEach(Consumer<? super Entry<String, Object>> consumer) {
      for (Attribute a = this; a != null; a = a.next) {
        consumer.accept(a);
      }
    }
    
    /**
     * Iterator allowed but does not support remove().
     *
     * @return the iterator
     */
    public Iterator<Entry<String, Object>> iterator() {
      return new AttributeIterator(this);
    }
    
    public String getKey() {
      return this.name;
    }
    
    public Object getValue() {
      return this.value;
    }
    
    public Object setValue(Object value) {
      throw new UnsupportedOperationException();
    }
    
  }
  
  /**
   * Iterator to go through the list of attributes.
   * 
   * 
   */
  private static final class AttributeIterator implements Iterator<Entry<String, Object>> {
    private Attribute cursor;
    
    /**
     * Constructs new iterator.
     * 
     * @param cursor attribute
     */
    public AttributeIterator(Attribute cursor) {
      this.cursor = cursor;
    }
    
    public boolean hasNext() {
      return this.cursor != null;
    }
    
    public Attribute next() {
      if (this.cursor != null) {
        final Attribute next = this.cursor;
        this.cursor = this.cursor.next;
        return next;
      } else {
        throw new NoSuchElementException();
      }
    }
    
    public void remove() {
      throw new UnsupportedOperationException();
    }
    
  }
  
  /**
   * Create a new attribute to coerce the value when possible.
   *
   * @param name the name
   * @param value the value
   * @return the attribute
   */
  private static Attribute newAttribute(String name, Object value) {
    if (value instanceof Date || value instanceof Boolean || value instanceof Number) {
      return new Attribute(name, value);
    } else if (value != null) {
      return new Attribute(name, value.toString());
    } else {
      return null;
    }
  }
  
  /**
   * A private implementation of {@link Iterator}.
   * 
   * 
   */
  private final class BucketIterator implements Iterator<FacetBucket> {
    private int index = 0;
    
    public boolean hasNext() {
      // Reads the live size, so buckets added during iteration are also visited.
      return this.index < FacetBuckets.this.size;
    }
    
    public FacetBucket next() {
      if (this.index < FacetBuckets.this.size) {
        final FacetBucket b = FacetBuckets.this.buckets[this.index];
        ++this.index;
        return b;
      } else {
        throw new NoSuchElementException();
      }
    }
    
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
  
}
