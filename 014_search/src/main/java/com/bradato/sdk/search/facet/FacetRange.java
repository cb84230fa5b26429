package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.phrase.PhraseTerm;
import com.bradato.sdk.search.query.phrase.TermRange;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * A group of results from a facet group by query that were matched within a specific range.
 * This class represents a (label, min, max) 3-tuple, where the {@linkplain #getMinValue() min value} and 
 * {@linkplain #getMaxValue() max value} are used to determine how a document should be categorized in grouped query. 
 * Also the {@linkplain #getLabel() label} is the name that will represent this group by in the grouped view
 * of the query results.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FacetRange implements Cloneable, Serializable {

	/**
	 * An empty array of facet ranges.
	 */
	public static final FacetRange[] EMPTY_ARRAY = {};
	
    /**
     * The label representing this group.
     */
    private String label;
    
    /**
     * The specific minimum value that a state of a facet had to have to be placed into
     * this group.  May be <code>null</code>, in which case <code>maxValue</code> should
     * not be.
     */
    private Object minValue;
    
    /**
     * The specific maximum value that a state of a facet had to have to be placed into
     * this group.  May be <code>null</code>, in which case <code>minValue</code> should
     * not be.
     */
    private Object maxValue;
	
	/**
	 * Use this constructor for JSON binding.
	 */
	public FacetRange() {
		// Leaves label, minValue and maxValue all null.
		this(null);
	}

	/**
	 * Creates a range group with only a label, neither a minimum value nor a
	 * maximum value is set to this group.
	 * 
	 * @param label
	 */
	public FacetRange(final String label) {
		this.label = label;
	}
	
	/**
	 * Creates a group with values range from <code>minValue</code> to <code>maxValue</code>.
	 * @param minValue
	 * @param maxValue
	 */
	public FacetRange(final Number minValue, final Number maxValue) {
		this(null, minValue, maxValue);
	}
	
	/**
	 * Creates a group with values range from <code>minValue</code> to <code>maxValue</code>.
	 * @param minValue
	 * @param maxValue
	 */
	public FacetRange(final Date minValue, final Date maxValue) {
		this(null, minValue, maxValue);
	}
	
   /**
     * Creates a group with the given name that ranges from minValue to maxValue.
     * Both values are normalized with {@link #coerce(Number)}.
     */
    public FacetRange(final String label, final Number minValue, final Number maxValue) {
        this(label);
        setMinValue(minValue);
        setMaxValue(maxValue);
    }
	
	/**
	 * Creates a range group with the specified minimum and maximum values.
	 * 
	 * @param label
	 *            the label representing this group
	 * @param minValue
	 *            the minimum value
	 * @param maxValue
	 *            the maximum value
	 */
	public FacetRange(final String label, final Date minValue, final Date maxValue) {
		this(label);
		setMinValue(minValue);
		setMaxValue(maxValue);
	}

	/**
	 * Public getter for <code>label</code>.
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * Public setter for <code>label</code>.
	 * @param value the label to set
	 */
	public void setLabel(final String value) {
		this.label = value;
	}
	
	/**
	 * Public getter for <code>minValue</code>.
	 * @return the minValue
	 */
	@JsonIgnore
	public Object getMinValue() {
		return this.minValue;
	}

	/**
	 * Sets the minimum value of this group.
	 * @param value the minValue to set
	 */
    @JsonSetter("min")
	public void setMinValue(final Number value) {
        // Numbers are normalized by coerce, so new FacetRange(1L, 10L) stores the Integers 1 and
        // 10. The Date setters store the value as given.
        this.minValue = coerce(value);
	}
	
	/**
	 * Sets the minimum value of this group.
	 * @param value
	 */
    @JsonIgnore
	public void setMinValue(final Date value) {
        this.minValue = value;
	}
	
	/**
	 * Public getter for <code>maxValue</code>.
	 * @return the maxValue
	 */
    @JsonIgnore
	public Object getMaxValue() {
		return this.maxValue;
	}

	/**
	 * Sets the maximum value of this group.
	 * @param value the maxValue to set
	 */
    @JsonSetter("max")
	public void setMaxValue(final Number value) {
        this.maxValue = coerce(value);
	}
	
	/**
	 * Sets the maximum value of this group.
	 * @param value
	 */
    @JsonIgnore
	public void setMaxValue(final Date value) {
        this.maxValue = value;
	}
	
	/**
	 * Returns a {@link PhraseTerm} corresponding to how documents are classified under 
	 * this range. The phrase is a {@link TermRange} from {@link #getMinValue()} to
	 * {@link #getMaxValue()}, where the minimum is included in the range, but the maximum 
	 * is not. A <code>null</code> bound leaves the range open on that side.
	 * 
	 * @return a phrase term that represents the range of this group.
	 */
	public PhraseTerm toPhrase() {
        // The lower bound is inclusive and the upper bound exclusive. A range from 10 to 20
        // matches 10 and 19.5 but not 20, so adjacent ranges that share a bound do not overlap.
        return new TermRange(this.minValue, this.maxValue, true, false);
	}
	
    @Override
    public int hashCode() {
        int hash = Objects.hashCode(this.label);
        hash = ObjectUtils.hashCode(hash, this.minValue);
        hash = ObjectUtils.hashCode(hash, this.maxValue);
        return hash;
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other instanceof FacetRange) {
            final FacetRange o = (FacetRange) other;
            return Objects.equals(this.label, o.label)  &&
                    FacetBucket.equals(this.minValue, o.minValue) &&
                    FacetBucket.equals(this.maxValue, o.maxValue);
        } else return false;
    }

    @Override
    public FacetRange clone() {
        try {
            final FacetRange clone = (FacetRange) super.clone();
            clone.minValue = FacetBucket.clone(this.minValue);
            clone.maxValue = FacetBucket.clone(this.maxValue);
            return clone;
        } catch (CloneNotSupportedException e) {
            // unexpected case -- actually can't happen
            throw new RuntimeException(e);
        }
    }
	
	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append('(');
		if (getLabel() != null) {
			buffer.append(StringParser.quote(getLabel()));
		} else {
			buffer.append("null");
		}
		buffer.append(", ");
		if (this.minValue instanceof Date) {
			buffer.append(BradatoDateFormat.formatMillisecondsOptional((Date) this.minValue));
		} else if (this.minValue != null) {
			buffer.append(this.minValue);
		} else {
			// An open bound prints as '*', e.g. (null, *, 10).
			buffer.append('*');
		}
		buffer.append(", ");
		if (this.maxValue instanceof Date) {
		    buffer.append(BradatoDateFormat.formatMillisecondsOptional((Date) this.maxValue));
		} else if (this.maxValue != null) {
			buffer.append(this.maxValue);
		} else {
			buffer.append('*');
		}
		buffer.append(')');
		return buffer.toString();
    }

    /**
     * Normalizes a {@link Number}. A {@link BigDecimal} without fractional digits becomes an
     * {@link Integer} or {@link Long} when that is exact; a {@link Float} becomes a {@link Double};
     * a {@link Long} within the int range and a {@link Short} become an {@link Integer}. Any other
     * value is returned as is.
     * 
     * @param value
     */
    protected static Number coerce(final Number value) {
        if (value instanceof BigDecimal) {
            final BigDecimal d = (BigDecimal) value;
            // A positive scale keeps the BigDecimal even for integral values: 2.0 has scale 1 and
            // stays as is. A scale of zero or below converts when exact: 1E+3 (scale -3) becomes
            // the Integer 1000. Values too large for a long stay BigDecimal.
            if (d.scale() > 0) {
                return d; // it is a floating point
            } else try {
                return d.intValueExact();
            } catch(ArithmeticException e) {
                try {
                    return d.longValueExact();
                } catch(ArithmeticException f) {
                    return value;
                }
            }
        } else if (value instanceof Float) {
            // Widening changes the digits: 0.1f becomes 0.10000000149011612.
            return value.doubleValue();
        } else if (value instanceof Long) {
            final long v = value.longValue();
            // Longs in int range become Integer, so 5L and 5 are equal afterwards; 3000000000L
            // stays a Long.
            if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
                return (int) v;
            } else {
                return value;
            }
        } else if (value instanceof Short) {
            return value.intValue();
        } else {
            // Integer, Double, Byte and any other Number type pass through unchanged.
            return value;
        }
    }
    
    @JsonGetter("max")
    protected Number getMaxNumber() {
        // Only Number bounds are written as "max". A Date bound yields null here and is written as
        // "maxDate" in epoch milliseconds instead, so with NON_NULL at most one of the two
        // appears.
        return toNumber(this.maxValue);
    }
    
    @JsonGetter("min")
    protected Number getMinNumber() {
        return toNumber(this.minValue);
    }
    
    @JsonSetter("min")
    protected void setMinNumber(final String value) {
        // The string is parsed as a BigDecimal and then normalized: "10" becomes the Integer 10,
        // while "10.5" stays a BigDecimal. A non-numeric string throws NumberFormatException.
        setMinValue(toDecimal(value));
    }
    
    @JsonSetter("max")
    protected void setMaxNumber(final String value) {
        setMaxValue(toDecimal(value));
    }
    
    @JsonGetter("minDate")
    protected Long getMinDate() {
        return toDate(this.minValue);
    }
    
    @JsonGetter("maxDate")
    protected Long getMaxDate() {
        return toDate(this.maxValue);
    }
    
    @JsonSetter("minDate")
    protected void setMinDate(final Long value) {
        // Epoch milliseconds become a Date directly, without coerce.
        this.minValue = toDate(value);
    }
    
    @JsonSetter("maxDate")
    protected void setMaxDate(final Long value) {
        this.maxValue = toDate(value);
    }
    
    protected static BigDecimal toDecimal(final String value) {
        return (value != null) ? (new BigDecimal(value)) : (null);
    }
    
    protected static Number toNumber(final Object value) {
        return (value instanceof Number) ? ((Number) value) : (null);
    }
    
    protected static Long toDate(final Object value) {
        return (value instanceof Date) ? (((Date) value).getTime()) : (null);
    }
    
    protected static Date toDate(final Long value) {
        return (value != null) ? (new Date(value)) : (null);
    }
}
