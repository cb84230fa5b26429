/*
 * Represents one bucket of a facet result: a value of mixed kind (string, number, boolean, date,
 * query filter, range, or a point kept as its string) with a hit count and optional nested
 * buckets. The setValue overloads normalise input: most numbers pass through FacetBuckets.coerce,
 * and points become strings. Jackson spreads the single value field over the "value", "date",
 * "filter" and "range" properties through protected getters and setters, so the JSON shows which
 * kind is held. Typed accessors parse the value on demand, getDisplayValue formats it as text, and
 * equals and clone give special handling to BigDecimal and to the mutable kinds.
 */
package com.bradato.sdk.search.facet;

import com.bradato.sdk.geo.Point;
import com.bradato.sdk.search.query.FacetQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.DateUtils;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * A single bucket within a facet result.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "range", "value", "date", "filter", "count", "children" })
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type", defaultImpl=FacetBucket.class)
@JsonSubTypes({ 
    // Subtypes are picked by the "type" property; JSON without it, or with "value", is read as a
    // plain FacetBucket.
    @JsonSubTypes.Type(FacetBucket.class), 
    @JsonSubTypes.Type(SchemaFieldBucket.class), 
    @JsonSubTypes.Type(RangeFacetBucket.class),
    @JsonSubTypes.Type(QueryFacetBucket.class)
})
@JsonTypeName("value")
public class FacetBucket implements Cloneable, Serializable {
    private static final long serialVersionUID = -2463403687371520118L;
    
    // Null until a setter runs; the Jackson getters below decide which property shows it, based on
    // its runtime type.
    protected Object value = null; // String, Number, Boolean, Date, Query, FacetRange, or Point (as String)
    protected long count = 0;
    // Null when the bucket has no nested facet; getStatistics and toString both check for that.
    protected FacetBuckets children = null;

    public FacetBucket() {
    }

    /**
     * @param value String
     * @param count long
     */
    public FacetBucket(String value, long count) {
        setValue(value);
        setCount(count);
    }
    
    /**
     * @param value Number
     * @param count long
     */
    public FacetBucket(Number value, long count) {
        setValue(value);
        setCount(count);
    }

    /**
     * @param value Date
     * @param count long
     */
    public FacetBucket(Date value, long count) {
        setValue(value);
        setCount(count);
    }

    /**
     * @param value Boolean
     * @param count long
     */
    public FacetBucket(Boolean value, long count) {
        setValue(value);
        setCount(count);
    }
    
    /**
     * @param value Point   
     * @param count long
     */
    public FacetBucket(Point value, long count) {
        setValue(value);
        setCount(count);
    }
    
    /**
     * @param range
     * @param count
     */
    public FacetBucket(FacetRange range, long count) {
        setValue(range);
        setCount(count);
    }
    
    /**
     * @param query
     * @param count
     */
    public FacetBucket(Query query, long count) {
        setValue(query);
        setCount(count);
    }
    
    /**
     * @return Object representing a query, date, string or number, or FacetRange
     */
    @JsonIgnore
    public Object getValue() {
        return value;
    }
    
    /**
     * @return FacetRange
     */
    @JsonGetter("range")
    public FacetRange getRange() {
        // Non-null only for range buckets; because nulls are not included, the "range" property
        // appears only for those.
        return (value instanceof FacetRange) ? (FacetRange) value : null;
    }
    
    public String stringValue() {
        // Uses the display formatting below with a null default, so a bucket without a value gives
        // null.
        return getDisplayValue(value, null);
    }
    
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
    
    public boolean booleanValue() {
        final Boolean b = ObjectUtils.parseBoolean(value);
        if (b != null) return b;
        throw new IllegalArgumentException("Value is not a boolean: " + value);
    }
    
    public Point pointValue() {
        return Point.valueOf(value);
    }

    public BigDecimal decimalValue() {
        return ObjectUtils.parseDecimal(value);
    }    
    
    /**
     * @param value String
     */
    @JsonIgnore
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * @param value Number
     */
    @JsonIgnore
    public void setValue(Number value) {
        // Routes through FacetBuckets.coerce instead of storing the number as given, and the long
        // overload does the same.
        this.value = FacetBuckets.coerce(value);
    }
    
    /**
     * @param value long
     */
    @JsonIgnore
    public void setValue(long value) {
        this.value = FacetBuckets.coerce(Long.valueOf(value));
    }
    
    /**
     * @param value double
     */
    @JsonIgnore
    public void setValue(double value) {
        // Stores the boxed double directly, without the coerce step that the Number overload
        // applies.
        this.value = value;
    }
    
    /**
     * @param value Date
     */
    @JsonSetter("date")
    public void setValue(Date value) {
        this.value = value;
    }
    
    /**
     * @param value Boolean
     */
    @JsonIgnore
    public void setValue(Boolean value) {
        this.value = value;
    }
    
    /**
     * @param value Point
     */
    @JsonIgnore
    public void setValue(Point value) {
        // Kept as its string, so getValue returns a String and pointValue parses it back into a
        // Point; a null point stays null.
        this.value = (value != null) ? value.toString() : null;
    }
    
    /**
     * @param value Query
     */
    @JsonSetter("filter")
    public void setValue(Query value) {
        this.value = value;
    }
    
    /**
     * @param value FacetRange
     */
    @JsonSetter("range")
    public void setValue(FacetRange value) {
        this.value = value;
    }

    /**
     * @return Comparable
     * @deprecated Use {@link #getDisplayValue()}
     */
    @Deprecated
    @JsonIgnore
    public Comparable<?> getSortValue() {
        // Comparable kinds are returned as they are; anything else, such as a range, sorts by its
        // display string.
        return (value instanceof Comparable) ? (Comparable<?>) value : getDisplayValue();
    }
    
    /**
     * @return String
     */
    @JsonIgnore
    public String getDisplayValue() {
        return getDisplayValue(value, null);
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
    
    /**
     * Adds another bucket to this. The bucket counts are added, but the bucket children are ignored!
     * @param other FacetBucket
     */
    public void add(FacetBucket other) {
        // Only counts are merged; the values of the two buckets are not compared.
        this.count += other.count;
    }
    
    @JsonProperty
    public FacetBuckets getChildren() {
        return children;
    }
    
    public FacetBucket setChildren(FacetBuckets value) {
        this.children = value;
        return this;
    }

    @JsonIgnore
    public FacetStatistics getStatistics() {
        // Delegates to the children and passes this bucket's count as the total; null for a leaf
        // bucket.
        return (children != null) ? children.getStatistics(count) : null;
    }
    
    /**
     * @param field
     * @return Query which can be OR'd together to build full set of values
     */
    public Query getQueryFilter(String field) {
        // A stored query is returned as the same object rather than a copy; any other value is
        // wrapped in a FacetQuery on the given field.
        return (value instanceof Query) ? (Query) value : new FacetQuery(field, value);
    }
    
    /**
     * @param facet
     * @return Query which can be OR'd together to build full set of values
     * @deprecated Call {@link #getQueryFilter(String)} instead
     */
    @Deprecated
    public Query getQueryFilter(FacetResponse facet) {
        return getQueryFilter(facet.getFilterField());
    }
    
    @Override
    public int hashCode() {
        // Count is cast to int and XORed with the value's hash; children are left out, which is
        // allowed because equals also checks count and value.
        return ((int) count) ^ Objects.hashCode(value);
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof FacetBucket) {
            final FacetBucket b = (FacetBucket) other;
            // Values are compared through the static helper so that BigDecimals that differ only
            // in scale count as equal.
            return  count == b.count && equals(this.value, b.value) && Objects.equals(children, b.children);
        } else {
            return false;
        }
    }

    @Override
    public FacetBucket clone() {
        try {
            final FacetBucket clone = (FacetBucket) super.clone();
            // The static helper deep-copies mutable values, and children are cloned so the copy
            // shares no nested buckets.
            clone.value = clone(value);
            clone.children = children != null ? children.clone() : null;
            return clone;
        } catch(CloneNotSupportedException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public String toString() {
        // Range buckets list only the label, min and max that are non-null, while other buckets
        // list their value; count always follows, then children if present.
        final StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        
        if (value instanceof FacetRange) {
            final FacetRange range = (FacetRange) value;
            if (range.getLabel() != null) {
                FacetBuckets.addAttribute(buffer, "label", range.getLabel()).append(", ");
            }
            if (range.getMinValue() != null) {
                FacetBuckets.addAttribute(buffer, "min", range.getMinValue()).append(", ");
            }
            if (range.getMaxValue() != null) {
                FacetBuckets.addAttribute(buffer, "max", range.getMaxValue()).append(", ");
            }
        } else {
            FacetBuckets.addAttribute(buffer, "value", value).append(", ");
        }
        
        FacetBuckets.addAttribute(buffer, "count", count);
        if (children != null) {
            buffer.append(", \"children\" : ").append(children);
        }
        
        buffer.append('}');
        return buffer.toString();
    }
    
    protected static Object clone(final Object value) {
        // Range, Date, Query and Point are copied through their own clone; immutable kinds are
        // shared.
        if (value instanceof FacetRange) {
            return ((FacetRange) value).clone();
        } else if (value instanceof Date) {
            return ((Date) value).clone();
        } else if (value instanceof Query) {
            return ((Query) value).clone();
        } else if (value instanceof Point) {
            return ((Point) value).clone();
        } else {
            return value; // String, Number, or Boolean
        }
    }
    
    protected static boolean equals(final Object a, final Object b) {
        if (a == b) {
            return true;
        
        } else if (a != null && b != null) {
            if (a instanceof BigDecimal && b instanceof BigDecimal) {
                // compareTo ignores scale, so 1.0 and 1.00 count as equal here, whereas
                // BigDecimal.equals would reject them.
                return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
                
            } else {
                return a.equals(b);
            }
            
        // At least one is null.
        } else {
            return false;
        }
    }
    
    /**
     * @param value Object
     * @return String
     */
    public static String getDisplayValue(Object value, String defaultValue) {
        if (value instanceof FacetRange) {
            final FacetRange range = (FacetRange) value; 
            final String label = range.getLabel();
            // A range with no label is shown as min to max with "*" for a missing bound, e.g. min
            // 10 and no max gives "10 to *".
            if (label == null) {
                // Make up a label using the min and max values.
                final StringBuilder buffer = new StringBuilder();
                buffer.append(getDisplayValue(range.getMinValue(), "*"));
                buffer.append(" to ");
                buffer.append(getDisplayValue(range.getMaxValue(), "*"));
                return buffer.toString();
            } else {
                return label;
            }
            
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, e.g. 1E+3 is shown as "1000".
            return ((BigDecimal)value).toPlainString();
            
        } else if (value instanceof Date) {
            // Formatted in GMT, and a time of exactly midnight is cut so only the day part
            // remains.
            String s = DateUtils.formatDate((Date) value, "yyyy-MM-dd HH:mm:ss", DateUtils.GMT);

            // Drop a zero milliseconds part, then a midnight time part.
            if (s.endsWith(".000")) {
                s = s.substring(0, s.length() - 4);
            }

            if (s.endsWith(" 00:00:00")) {
                s = s.substring(0, s.length() - 9);
            }
            return s;

        } else if (value instanceof Double || value instanceof Float) {
            // Six fixed decimals, then trailing zeros are trimmed: 2.5 gives "2.500000" and then
            // "2.5".
            String str = String.format("%.6f", value);
            int end = str.length();
            
            // Remove all the trailing zeros.
            while (end > 0 && str.charAt(end - 1) == '0') {
                end--;
            }
            
            // Always keep at least one digit after the decimal point.
            if (end > 0 && str.charAt(end - 1) == '.') {
                // Restores one zero after a bare point, so 3.0 gives "3.000000", then "3.", then
                // "3.0", and 1e-7 ends as "0.0".
                end++;
            }
            return str.substring(0, end);
            
        } else {
            // The default is used only when the value is null, e.g. the "*" for a missing range
            // bound.
            return (value != null) ? value.toString() : defaultValue;
        }
    }
    
    @JsonGetter("filter")
    protected Query getFilter() {
        // Non-null only for query buckets, so "filter" appears in JSON only for them.
        return (value instanceof Query) ? (Query) value : null;
    }
    
    @JsonGetter("date")
    protected Long getDate() {
        // Dates go out as epoch milliseconds, and setDate turns those milliseconds back into a
        // Date.
        return (value instanceof Date) ? ((Date) value).getTime() : null;
    }
    
    @JsonSetter("date")
    protected void setDate(long value) {
        setValue(new Date(value));
    }

    @JsonGetter("value")
    protected Object getValue_json() {
        // Kinds that have their own property return null here, so at most one of "value", "date",
        // "filter" and "range" is written.
        if ((value instanceof Date) || (value instanceof Query) || (value instanceof FacetRange)) {
            return null;
        } else {
            return value;
        }
    }

    @JsonSetter("value")
    protected void setValue_json(Object value) {
        // Numbers go through the coercing setter, booleans are kept, anything else is stored as
        // its toString, and null goes through the String overload because a bare null argument
        // would match several overloads.
        if (value instanceof Number) {
            setValue((Number) value);
        } else if (value instanceof Boolean) {
            setValue((Boolean) value);
        } else if (value != null) {
            setValue(value.toString());
        } else {
            setValue((String) null);
        }
    }
}
