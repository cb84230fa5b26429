package com.bradato.sdk.search.facet;

import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Contains the result of a facet group by query. A list of buckets one for each distinct value
 * with the facet field and the number of documents that matched the value.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder(value={"name", "field", "label", "attributes", "buckets"})
public class FacetBuckets implements Consumer<FacetBucket>, Externalizable, Cloneable, Iterable<FacetBucket> {
    private static final long serialVersionUID = 5601L;
    
    // Shared zero-length array used whenever the group is empty. It is never written to: add grows
    // the array before storing because length equals size (0 == 0), and clear and clone assign
    // this constant instead of allocating.
    protected static final FacetBucket[] DEFAULT_BUCKETS = {};
    
    public static final String SUM_ATTR = "sum";
    public static final String COUNT_ATTR = "count";
    public static final String SUM_OF_SQUARES_ATTR = "sumOfSquares";
    public static final String MIN_ATTR = "min";
    public static final String MAX_ATTR = "max";
    public static final String MEAN_ATTR = "mean";
    public static final String VARIANCE_ATTR = "var";
    public static final String MIDPOINT_ATTR = "midpoint";
    public static final String STDEV_ATTR = "stdev";
    
	/**
	 * The name of this group, which is typically based on the field that was grouped.
	 */
	private String name;
	
	/**
	 * The field that was grouped. 
	 */
	private String field;
	
	/**
	 * The display name for this group.
	 */
	private String displayName = null;
	
	/**
	 * An array storing the current buckets.
	 */
	private FacetBucket[] buckets = DEFAULT_BUCKETS;
	
	/**
	 * The current number of buckets in the array.
	 */
	private int size = 0;
	
	/**
	 * The leading node of the attribute linked list. 
	 */
	private Attribute attributes = null;
	
	/**
	 * Public getter for name
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Public setter for name
	 * @param value the name to set
	 */
	public void setName(String value) {
		this.name = value;
	}
	
	/**
	 * Public getter for field
	 * @return the field
	 */
	public String getField() {
		return field;
	}
	
	/**
	 * Sets the name of the field being grouped in this set of buckets. It is should be the name of a
	 * field in a document or the name of an virtual field. 
	 * @param value the field to set
	 */
	public void setField(String value) {
		this.field = value;
	}
	
	/**
	 * Returns the name of the field to use in filters of related queries.
	 * 
	 * @return the returned value is either the field, or if that is is <b>null</b>, the name of the facet. 
	 */
	@JsonIgnore
	protected String getFilterField() {
		return (field != null) ? (field) : (name);
	}
	
	/**
	 * Public getter for displayName
	 * @return the displayName
	 */
	@JsonGetter("label")
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Public setter for displayName
	 * @param value the displayName to set
	 */
	@JsonSetter("label")
	public void setDisplayName(String value) {
		this.displayName = value;
	}
	
	/**
	 * Returns the bucket at the given position in this set of buckets.
	 * 
	 * @param index
	 *            the index of the bucket to return. must be a value between 0 and <code>size()</code>.
	 * @return the bucket at <code>index</code>
	 * @throws {@link IndexOutOfBoundsException}
	 *             if the index is out of range <code>(index < 0 || index >= size())</code>
	 */
	public FacetBucket get(final int index) {
		final FacetBucket[] buckets = this.buckets;
		// The bound is size, not buckets.length. Slots from size up to the array length are null
		// padding left by growth or by removeLast.
		if (index < 0 || index >= this.size) {
			throw new IndexOutOfBoundsException(Integer.toString(index));
		}
		return buckets[index];
	}
	
	@Override
	public Iterator<FacetBucket> iterator() {
	    return new BucketIterator();
	}
    
    @Override
    public void forEach(final Consumer<? super FacetBucket> consumer) {
        // The array and size are read once, so buckets added by the consumer during the loop are
        // not visited, and a regrowth mid-loop does not affect this pass.
        final FacetBucket[] buckets = this.buckets;
        final int size = this.size;
        
        for (int i = 0; i < size; ++i) {
            consumer.accept(buckets[i]);
        }
    }

    public boolean contains(final Predicate<FacetBucket> predicate) {
        final FacetBucket[] buckets = this.buckets;
        final int size = this.size;
        
        for (int i = 0; i < size; ++i) {
            if (predicate.test(buckets[i])) return true;
        }
        
        return false;
    }
	
	/**
	 * Adds a bucket to this list of buckets. If the bucket is <b>null</b>, this
	 * method has no effect.
	 * 
	 * @param bucket
	 */
	public void add(final FacetBucket bucket) {
		if (bucket != null) {
			if (buckets.length == size) {
				// Growth is length * 2 + 1 so that an empty array still grows: 0, 1, 3, 7, 15.
				// Without the +1 the shared zero-length DEFAULT_BUCKETS would never get past
				// length 0.
				this.buckets = Arrays.copyOf(this.buckets,  this.buckets.length *2 + 1);
			}
			this.buckets[this.size] = bucket;
			this.size += 1;
		}
	}
	
	/**
	 * Adds all buckets of {@code value} to this list of buckets. If {@code value} is <b>null</b>, this
	 * method has no effect; <b>null</b> buckets are skipped.
	 * 
	 * @param value A collection of facet buckets {@code value.forEach(this)}
	 */
	public void addAll(final Iterable<FacetBucket> value) {
		if (value != null) {
			// Each element goes through accept and so through add, which skips null buckets. The
			// size afterwards can be less than the number of elements given.
			value.forEach((Consumer<FacetBucket>)this);
		}
	}
	
	/**
	 * Adds a bucket to this list of buckets. If the bucket is <b>null</b>, this
	 * method has no effect.
	 * 
	 * @param bucket
	 */
	@Override
	public void accept(final FacetBucket bucket) {
	    add(bucket);
	}
	
	/**
	 * Ensures that the buckets array is large enough for the specified number of buckets.
	 * 
	 * @param capacity
	 */
	public void ensureCapacity(final int capacity) {
		// Only grows; it never shrinks the array or changes size. A capacity at or below the
		// current length has no effect. A later add beyond capacity doubles from there.
		if (this.buckets.length < capacity) {
			this.buckets = Arrays.copyOf(this.buckets, capacity);
		}
	}
	
	/**
	 * Sorts the buckets stored in this group using the specified
	 * <code>Comparator</code>.
	 * 
	 * @param c
	 *            the <code>Comparator</code> used to order this group's buckets.
	 */
	public void sort(Comparator<FacetBucket> c) {
		// Only the first size slots are sorted, so the comparator never sees the null padding past
		// size. Arrays.sort on objects is stable, so equal buckets keep their order.
		Arrays.sort(this.buckets, 0, this.size, c);
	}
	
	/**
	 * Removes the last bucket from the bucket list and returns it.
	 * <p>
	 * This method mutates this object by permanently removing the last bucket from the
	 * array list.
	 * </p>
	 * 
	 * @throws {@link NoSuchElementException} if there are no more buckets in {@link #buckets}.
	 * @return the last bucket in this group.
	 */
	public FacetBucket removeLast() {
	    if (this.size != 0) {
	        // Size is decremented first so that it indexes the last stored bucket. The slot is
	        // then nulled so the array keeps no reference to the removed bucket.
	        --this.size;
    		final FacetBucket b = this.buckets[this.size];
    		this.buckets[this.size] = null;
    		return b;
		} else {
		    throw new NoSuchElementException();
		}
	}
	
	/**
	 * Removes all buckets from this group.
	 */
	public void clear() {
		// The array is replaced rather than emptied, so the old array is not modified. The next
		// add allocates a length-1 array.
		this.buckets = DEFAULT_BUCKETS;
		this.size = 0;
	}
	
    /**
     * Indicates if the specified label is contained by one of the buckets in this list of facet buckets.
     * @param label the label to search for
     * @return <b>true</b> if a bucket has a label equal to the given label, otherwise <b>false</b>.
     */
	public boolean containsBucket(final String label) {
		return getBucket(label) != null;
    }
	
    /**
     * Returns the bucket associated with the given label. This implementation does a linear search across
     * all buckets and compares its {@link FacetBucket#getDisplayValue()} with {@code label} using
     * {@link String#equals(Object)}.
     * @param label the label to search for
     * @return the bucket matching {@code label}
     */
    public FacetBucket getBucket(final String label) {
        final FacetBucket[] buckets = this.buckets;
        final int size = this.size;
        
        for (int i = 0; i < size; ++i) {
            final FacetBucket b = buckets[i];
            // label must not be null, or this throws NullPointerException. A bucket whose display
            // value is null never matches. The first match in array order wins.
            if (label.equals(b.getDisplayValue())) {
                return b;   
            }
        }
        return null;
    }
    
    @JsonGetter("buckets")
    private FacetBucket[] getBuckets_json() {
        // An empty group yields null, so NON_NULL inclusion leaves "buckets" out of the JSON. When
        // the array is exactly full it is returned as is; otherwise it is trimmed so the null
        // padding is not written.
        if (this.size == 0) {
            return null;
        } else if (this.size == this.buckets.length) {
            return this.buckets;
        } else {
            return Arrays.copyOf(this.buckets, this.size);
        }
    }

    @JsonSetter("buckets")
    private void setBuckets_json(FacetBucket... value) {
        // Clearing first makes this setter replace the buckets rather than append to them. Null
        // entries in value are skipped by add, so size may end up smaller than value.length.
        this.clear();
        if (value != null && value.length != 0) {
            // Sizes the array once to value.length, so the loop below never regrows it.
            ensureCapacity(value.length);
            for (FacetBucket b : value) {
                this.add(b);
            }
        }
    }
    
    /**
     * Returns the number of buckets in this group.
     * 
     * @return the number of buckets in the group.
     */
    public int size() {
    	return this.size;
    }
	
    /**
     * Returns an iterable over the attributes stored in this group. <b>Do not</b> cast any value in the map entry
     * to a mutator type otherwise the state may become corrupted.
     * @return the attributes, or an empty iterable if there are none
     */
    public Iterable<Map.Entry<String, Object>> attributes() {
        final Attribute attributes = this.attributes;
        // An empty list stands in for no attributes, so callers can always iterate.
        return (attributes != null) ? (attributes) : (Collections.emptyList());
    }

    
    /**
     * Returns an object that contains statistics about this group. This may be {@code null} if there are
     * no statistics associated with the group. This will always return a new instance of {@link FacetStatistics}
     * that is not linked to the attributes of this group. The values of this object are copied from the
     * attributes stored for this group.
     * 
     * @return the statistics or {@code null}
     */
    @JsonIgnore
    public FacetStatistics getStatistics() {
        return getStatistics(0);
    }
    
    
    /**
     * Updates the attributes of this group with respect to {@code value}.
     * 
     * @param value
     */
    @JsonIgnore
    public void setStatistics(final FacetStatistics value) {
        // A zero count is treated as no statistics. Every statistic attribute is removed rather
        // than written as zeros.
        if (value != null && value.getCount() != 0L) {
            setAttribute(COUNT_ATTR, value.getCount());
            setAttribute(SUM_ATTR, value.getSum());
            setAttribute(SUM_OF_SQUARES_ATTR, value.getSumOfSquares());
            setAttribute(STDEV_ATTR, value.getStandardDeviation());
            setAttribute(VARIANCE_ATTR, value.getVariance());
            setAttribute(MEAN_ATTR, value.getMean());
            // compare gives a value below 1 only when min is not greater than max. So min, max and
            // midpoint are stored only for an ordered pair; for min 5 and max 3 any existing
            // values are left as they were.
            if (compare(value.getMin(), value.getMax()) < 1) {
                setAttribute(MIN_ATTR, value.getMin());
                setAttribute(MAX_ATTR, value.getMax());
                setAttribute(MIDPOINT_ATTR, value.getMidPoint());
            }
        } else {
            removeAttribute(COUNT_ATTR);
            removeAttribute(SUM_ATTR);
            removeAttribute(SUM_OF_SQUARES_ATTR);
            removeAttribute(MIN_ATTR);
            removeAttribute(MAX_ATTR);
            removeAttribute(STDEV_ATTR);
            removeAttribute(VARIANCE_ATTR);
            removeAttribute(MEAN_ATTR);
            removeAttribute(MIDPOINT_ATTR);
        }
             
    }
    
    /**
     * @see #getStatistics()
     */
    protected FacetStatistics getStatistics(final long defaultCount) {
        // Returns null when none of sum, sumOfSquares, min, max or count is stored. The stdev,
        // var, mean and midpoint attributes written by setStatistics are not read back here. Each
        // new instance starts from defaultCount, and a stored count attribute is set over it
        // wherever it sits in the list.
        FacetStatistics stats = null;

        Attribute a = this.attributes;
        while (a != null) {
            if (a.name.equals(SUM_ATTR)) {
                stats = (stats == null) ? (new FacetStatistics(defaultCount)) : (stats);
                stats.setSum(a.value);
            } else if (a.name.equals(SUM_OF_SQUARES_ATTR)) {
                stats = (stats == null) ? (new FacetStatistics(defaultCount)) : (stats);
                stats.setSumOfSquares(a.value);
            } else if (a.name.equals(MIN_ATTR)) {
                stats = (stats == null) ? (new FacetStatistics(defaultCount)) : (stats);
                stats.setMin((Object) a.value);
            } else if (a.name.equals(MAX_ATTR)) {
                stats = (stats == null) ? (new FacetStatistics(defaultCount)) : (stats);
                stats.setMax((Object) a.value);
            } else if (a.name.equals(COUNT_ATTR)) {
                stats = (stats == null) ? (new FacetStatistics(defaultCount)) : (stats);
                stats.setCount(ObjectUtils.toLongValue(a.value, defaultCount));
            }
            a = a.next;
            
        }
        
        return stats;
    }
    
	
    /**
     * Looks for an attribute associated with this group having a key or name of {@code name}. The first attribute
     * with name that matches {@code name} is returned. Therefore, undefined behavior will occur if multiple
     * attributes are stored with the same name.
     * @param name the name of the attribute to search for
     * @return the first attribute stored with {@code name} or <b>null</b>
     */
	public Object getAttribute(final String name) {
        // Linear scan in insertion order; the first node with a matching name wins.
        for (Attribute a = this.attributes; a != null; a = a.next) {
            if (a.name.equals(name)) {
                return a.value;    
            }
        }
	    return null;
	}
	
	public String getAttribute(final String name, final String defaultValue) {
        final Object value = getAttribute(name);
	    return (value != null) ? (value.toString()) : (defaultValue);
	}
	
	public boolean getAttribute(final String name, final boolean defaultValue) {
	    return ObjectUtils.toBooleanValue(getAttribute(name), defaultValue);
	}
	
	public int getAttribute(final String name, final int defaultValue) {
	    final Object value = getAttribute(name);
	    // Only Number values convert; anything else gives defaultValue. Because coerce stores a
	    // fractional BigDecimal as a string, setAttribute("x", new BigDecimal("1.5")) followed by
	    // getAttribute("x", 0) returns 0. A stored Long of 3000000000 truncates to -1294967296
	    // through intValue.
	    return (value instanceof Number) ? (((Number) value).intValue()) : (defaultValue);
	}
	
	public long getAttribute(final String name, final long defaultValue) {
        final Object value = getAttribute(name);
        return (value instanceof Number) ? (((Number) value).longValue()) : (defaultValue);
    }
	
    public double getAttribute(final String name, final double defaultValue) {
        final Object value = getAttribute(name);
        return (value instanceof Number) ? (((Number) value).doubleValue()) : (defaultValue);
    }
	
    public Date getAttribute(final String name, final Date defaultValue) {
        final Object value = getAttribute(name);
        return (value instanceof Date) ? (((Date) value)) : (defaultValue);
    }
    
    @JsonGetter("attributes")
    public BaseTypesMap<String, Object> getAttributes() {
        final BaseTypesMap<String, Object> result = new BaseTypesMap<>();
        for (final Map.Entry<String, Object>  entry : attributes()) {
            result.put(entry.getKey(), entry.getValue());
        }
        // Built fresh on each call, so changes to the returned map do not reach this group.
        // Returns null when empty, so "attributes" is left out of the JSON.
        return result.size() != 0 ? (result) : (null);
    }
    
    @JsonSetter("attributes")
    public void setAttributes(final Map<String, Object> value) {
        // Replaces the whole attribute list and keeps the map's iteration order. Entries whose key
        // is null, or whose value coerces to null, are dropped.
        Attribute root = null;
        Attribute parent = null;
        
        if (value != null) {
            for (final Map.Entry<String, Object> entry : value.entrySet()) {
                final Object v = coerce(entry.getValue());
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
     * Removes the first attribute associated with the given name.
     * @param name the name to search for.
     */
    public void removeAttribute(final String name) {
        // A null value passed to setAttribute means removal.
        setAttribute(name, null);
    }
    
    /**
     * Adds an attribute to this group. If an attribute of the same name already exists, its value
     * is updated with {@code value}. If {@code value} is <b>null</b>, then the first
     * previously stored attribute with {@code name} is removed. The value is first passed through
     * {@link #coerce(Object)}, so dates and non-numeric, non-boolean values are stored as strings.
     * 
     * @param name
     * @param value
     */
    public void setAttribute(final String name, final Object value) {
        // Coercion runs before the search, so a value that coerces to null removes the attribute.
        // parent trails a by one node so that a match can be unlinked. If the loop ends, parent is
        // the tail and the new node is appended there, which keeps insertion order. An update
        // keeps the node in place.
        final Object v = coerce(value);
        Attribute parent = null;
        for (Attribute a = this.attributes; a != null; a = a.next) {
            if (a.name.equals(name)) {
                if (v != null) {
                    a.value = v;    
                } else if (parent == null) {
                    this.attributes = a.next;
                } else {
                    parent.next = a.next;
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
     * Sets all attributes found in {@code value} to this object. This does not clear any
     * previously set attributes. However, if there is an attribute with the same name, its
     * value is overwritten with the value provided within {@code value}.
     * @param value an iterable of attributes to set to this object.
     */
    public void addAttributes(final Iterable<Map.Entry<String, Object>> value) {
        if (value != null) {
            // Entries are applied in order, so a later duplicate name wins.
            for (final Map.Entry<String, Object> entry : value) {
               setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
    
    /**
     * Converts the specified value to a storable attribute value. Dates are formatted to strings,
     * booleans are kept, numbers are passed through {@link #coerce(Number)} and any other value
     * is converted with {@link Object#toString()}.
     * @param value
     * @return the converted value, or <b>null</b> if {@code value} is <b>null</b>
     */
    protected static Object coerce(final Object value) {
        // Dates become formatted strings here, so values stored through this method are never Date
        // instances. Booleans are kept as they are, and numbers are normalized.
        if (value instanceof Date) {
            return BradatoDateFormat.formatMillisecondsOptional((Date) value);
        } else if (value instanceof Boolean) {
            return value;
        } else if (value instanceof Number) {
            return coerce((Number) value);
        } else if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }
    
    /**
     * Normalizes the specified number with {@link FacetRange#coerce(Number)}. If the result is a
     * {@link BigDecimal}, it is returned as a string.
     */
    protected static Object coerce(final Number value) {
        final Number output = FacetRange.coerce(value);
        // FacetRange.coerce returns a BigDecimal only when it has fraction digits or does not fit
        // in a long; such values are stored as strings. For example, 1.50 becomes "1.50", while 12
        // with scale 0 becomes the Integer 12.
        return (output instanceof BigDecimal) ? (output.toString()) : (output);
    }
    
    @Override
    public FacetBuckets  clone() {
        try {
            // super.clone copies fields shallowly, so the attribute nodes and the bucket array are
            // rebuilt below. Attribute values themselves are shared by both objects.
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
                // The copy is sized exactly to size, dropping the padding. Each bucket is cloned,
                // so edits to one group's buckets do not reach the other.
                clone.buckets = new FacetBucket[this.size];
                for (int i = 0; i < this.size; ++i) {
                    clone.buckets[i] = this.buckets[i].clone();
                }
            } else {
                clone.buckets = DEFAULT_BUCKETS;
            }
        
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
	
    /**
     * @return the hash code is computed with {@link Objects#hashCode(Object)} on {@link #getName()}.
     */
	@Override
	public int hashCode() {
		// Only the name is hashed. Objects that are equal always share a name, so this stays
		// consistent with equals.
		return Objects.hashCode(name);
	}
	
	/**
     * Indicates that both objects are equal using {@link Objects#equals(Object)} to compare {@link #getName()},
     * {@link #getField()}, {@link #getDisplayName()} and the attributes, and {@link FacetBucket#equals(Object)}
     * to compare every FacetBucket in {@link #buckets}.
     * @return <b>true</b>, if <b>other</b> is an instance of FacetBuckets and has the same values that would
     *   result in the same JSON representation of this object.
     */
    @Override
    public boolean equals(final Object other) {
        if (other instanceof FacetBuckets) {
            final FacetBuckets o = (FacetBuckets) other;
            // Buckets must match in the same order. Attributes are checked from both sides, so
            // their order does not matter, and an extra attribute on either side makes the objects
            // unequal.
            if (this.size == o.size && Objects.equals(name, o.name)&&
                    Objects.equals(this.field, o.field) &&
                    Objects.equals(this.displayName, o.displayName)) {
                for (int i = 0; i < this.size; ++i) {
                    if (!this.buckets[i].equals(o.buckets[i])) return false;
                }
                
                for (Attribute a1 = this.attributes; a1 != null; a1 = a1.next) {
                    final Object b_value = o.getAttribute(a1.name);
                    if (!Objects.equals(a1.value, b_value)) return false;
                }
                
                for (Attribute a1 = o.attributes; a1 != null; a1 = a1.next) {
                    final Object b_value = getAttribute(a1.name);
                    if (!Objects.equals(a1.value, b_value)) return false;
                }
                
                return true;
            }
        }
        
        return false;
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
		
		// addAttributes ends with ", " whenever it writes anything, so the buckets entry is always
		// last and needs no separator after it.
		addAttributes(buffer);
		
		if (this.size != 0) {
			buffer.append("\"buckets\" : [");
			// size is nonzero here, so get(0) cannot throw.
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
	 * Appends JSON notation of all attributes stored to buffer. JSON output appends a field with name
	 * <b>attributes</b> that is set of all attributes as key-value pairs. This is useful because metrics
	 * such as sum, min, max and mean are all stored as attributes.
	 * 
	 * @param buffer
	 */
	protected void addAttributes(final StringBuilder buffer) {
	    final Iterator<Map.Entry<String, Object>> iter = attributes().iterator();
	    if (iter.hasNext()) {
	        buffer.append("\"attributes\" : {");
	        addAttribute(buffer, iter.next());
	        while (iter.hasNext()) {
	            addAttribute(buffer.append(", "), iter.next());
	        }
	        buffer.append("}, ");
	    }
	}
	
	// Overload for primitive long values, which are written unquoted.
	protected static StringBuilder addAttribute(final StringBuilder buffer, final String name, final long value) {
        buffer.append('"').append(name).append("\" : ").append(value);
        return buffer;
	}
	
    protected static StringBuilder addAttribute(final StringBuilder buffer, final Map.Entry<String, Object> entry) {
        return addAttribute(buffer, entry.getKey(), entry.getValue());
	}
	
    protected static StringBuilder addAttribute(final StringBuilder buffer, final String name, final Object value) {
        buffer.append('"').append(name).append("\" : ");
        // Numbers and booleans are written bare, dates as formatted quoted strings, other values
        // quoted through toString, and null as the literal null.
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
	
    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        // Wire layout: name, field, displayName, the bucket count as an int, that many buckets,
        // then a name/value pair per attribute, then a closing null name. readExternal reads in
        // exactly this order, so both methods must change together.
        out.writeObject(this.name);
        out.writeObject(this.field);
        out.writeObject(this.displayName);
        
        out.writeInt(this.size);
        for (int i = 0; i < this.size; ++i) {
            out.writeObject(this.buckets[i]);
        }
        
        for (Attribute attr = this.attributes; attr != null; attr = attr.next) {
            out.writeObject(attr.name);
            out.writeObject(attr.value);
        }

        // This null stands where an attribute name would be and ends the pairs.
        out.writeObject(null);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        this.name = (String) in.readObject();
        this.field = (String) in.readObject();
        this.displayName = (String) in.readObject();
        
        // Bucket list
        this.size = in.readInt();
        // The array is sized exactly to the count read, with no padding. A negative count throws
        // NegativeArraySizeException.
        this.buckets = new FacetBucket[this.size];
        for (int i = 0; i < this.size; ++i) {
            this.buckets[i] = (FacetBucket) in.readObject();
        }

        // Attributes, terminated by a null name
        for (String name = (String) in.readObject(); name != null; name = (String) in.readObject()) {
            // Goes through setAttribute, so values are coerced again and a repeated name
            // overwrites rather than duplicates.
            setAttribute(name, in.readObject());
        }
    }
    
    // One node of the attribute list. Each node is also an Iterable over itself and the nodes
    // after it, so the head serves as the whole list. setValue throws, so entries handed out by
    // attributes() cannot change stored values.
    private static final class Attribute implements Map.Entry<String, Object>, Iterable<Map.Entry<String, Object>> {
        private final String name;
        private Object value;
        private Attribute next;

        public Attribute(final String name, final Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public void forEach(final Consumer<? super Map.Entry<String, Object>> consumer) {
            for (Attribute a = this; a != null; a = a.next) {
                consumer.accept(a);
            }
        }
        
        @Override
        public Iterator<Map.Entry<String, Object>> iterator() {
            return new AttributeIterator(this);
        }

        @Override
        public String getKey() {
            return this.name;
        }
        
        @Override
        public Object getValue() {
            return this.value;
        }
        
        @Override
        public Object setValue(final Object value) {
            throw new UnsupportedOperationException();
        }
    }
    
    private static final class AttributeIterator implements Iterator<Map.Entry<String, Object>> {
        private Attribute cursor;
        
        public AttributeIterator(final Attribute cursor) {
            this.cursor = cursor;
        }

        @Override
        public boolean hasNext() {
            return this.cursor != null;
        }
        
        @Override
        public Attribute next() {
            if (this.cursor != null) {
                final Attribute next = this.cursor;
                this.cursor = cursor.next;
                return next;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private static Attribute newAttribute(final String name, final Object value) {
        if (value instanceof Date || value instanceof Boolean || value instanceof Number) {
            return new Attribute(name, value);
        } else if (value != null) {
            return new Attribute(name, value.toString());
        } else {
            return null;
        }
    }
    
    // Compares as long first and as double only when the longs are equal. 2.3 and 2.7 both
    // truncate to 2, so the double step orders them. The long step keeps apart longs above 2^53
    // that round to the same double. Since the result is an int, the "< 1" check in setStatistics
    // means "not greater".
    private static int compare(Number a, Number b) {
        int cmp = Long.compare(a.longValue(), b.longValue());
        if (cmp == 0) {
            cmp = Double.compare(a.doubleValue(), b.doubleValue());
        }
        return cmp;
    }
    
    // Reads the live size and buckets fields, so buckets added during iteration are returned.
    // Concurrent changes are not detected.
    private final class BucketIterator implements Iterator<FacetBucket> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return this.index < size;
        }
        
        @Override
        public FacetBucket next() {
            if (this.index < size) {
                final FacetBucket b = buckets[this.index];
                this.index += 1;
                return b;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
