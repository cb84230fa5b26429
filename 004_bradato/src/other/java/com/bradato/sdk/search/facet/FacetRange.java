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
 * FacetRange represents a name (optional) and a range of values.
 */
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class FacetRange implements Cloneable, Serializable
{
    /**
     * A null label is printed as the literal null by toString and is compared with Objects.equals,
     * so two unlabelled ranges with equal bounds are equal.
     */
    private String label = null;
    /**
     * Each bound holds a Number, a Date or null. Null means the range is open on that side and
     * prints as '*'. Numbers are serialized as min/max and Dates as minDate/maxDate, so only one
     * pair is ever non-null in JSON.
     */
    private Object minValue = null;
    private Object maxValue = null;
    /**
     * An empty array.
     */
    public static final FacetRange[] EMPTY_ARRAY = new FacetRange[0];

    /**
     * Default Constructor - Required for Jackson serialization. 
     */
    public FacetRange()
    {
        this((String)null);
    }

    /**
     * Creates a Range and sets the label.
     *
     * @param label The label for this range.
     */
    public FacetRange(String label)
    {
        this.label = label;
    }

    /**
     * Creates a Range with min and max values to match.
     *
     * @param min The minimum value to match in the range.
     * @param max The maximum value to match in the range.
     */
    public FacetRange(Number min, Number max)
    {
        this((String)null, min, max);
    }

    /**
     * Creates a Range with min and max values to match.
     *
     * @param min The minimum value to match in the range.
     * @param max The maximum value to match in the range.
     */
    public FacetRange(Date min, Date max)
    {
        this((String)null, min, max);
    }

    /**
     * Creates a Range with min and max values to match.
     *
     * @param label The label for this range.
     * @param min The minimum value to match in the range.
     * @param max The maximum value to match in the range.
     */
    public FacetRange(String label, Number min, Number max)
    {
        this(label);
        setMinValue(min);
        setMaxValue(max);
    }

    /**
     * Creates a Range with min and max values to match.
     *
     * @param label The label for this range.
     * @param min The minimum value to match in the range.
     * @param max The maximum value to match in the range.
     */
    public FacetRange(String label, Date min, Date max)
    {
        this(label);
        setMinValue(min);
        setMaxValue(max);
    }

    /**
     * Gets the label for this range. 
     *
     * @return A label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Sets the label for this range. 
     *
     * @param o The label.
     */
    public void setLabel(String o)
    {
        label = o;
    }

    /**
     * Gets the minimum value
     *
     * @return The minimum value.
     */
    @JsonIgnore
    public Object getMinValue()
    {
        return minValue;
    }

    /**
     * Sets the minimum value for this range
     *
     * @param o The minimum value.
     */
    @JsonSetter("min")
    public void setMinValue(Number o)
    {
        // Numbers go through coerce so a BigDecimal parsed from JSON is stored as Integer or Long
        // when it is integral. This keeps equals and hashCode stable whichever way the value
        // arrived.
        this.minValue = coerce(o);
    }

    /**
     * Sets the minimum value for this range
     *
     * @param o The minimum value.
     */
    @JsonIgnore
    public void setMinValue(Date o)
    {
        this.minValue = o;
    }

    /**
     * Gets the maximum value for this range
     *
     * @return The maximum value.
     */
    @JsonIgnore
    public Object getMaxValue()
    {
        return maxValue;
    }

    /**
     * Sets the maximum value for this range
     *
     * @param o The maximum value.
     */
    @JsonSetter("max")
    public void setMaxValue(Number o)
    {
        this.maxValue = coerce(o);
    }

    /**
     * Sets the maximum value for this range
     *
     * @param o The maximum value.
     */
    @JsonIgnore
    public void setMaxValue(Date o)
    {
        this.maxValue = o;
    }

    /**
     * Creates a new TermRange that represents this FacetRange.
     *
     * @return A TermRange
     */
    public PhraseTerm toPhrase()
    {
        return new TermRange(minValue, maxValue, true, false);
    }

    @Override
    public int hashCode()
    {
        // Hash the same three fields that equals compares. A field added to one must be added to
        // the other.
        int hash = Objects.hashCode(this.label);
        hash = ObjectUtils.hashCode(hash, this.minValue);
        hash = ObjectUtils.hashCode(hash, this.maxValue);
        return hash;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof FacetRange)
        {
            FacetRange o = (FacetRange)other;
            return Objects.equals(label, o.label)
                            && FacetBucket.equals(minValue, o.minValue)
                            && FacetBucket.equals(maxValue, o.maxValue);
        }
        return false;
    }

    @Override
    public FacetRange clone()
    {
        try
        {
            FacetRange clone = (FacetRange)super.clone();
            // The shallow copy from super.clone shares the bound objects, so each bound is
            // replaced with the result of FacetBucket.clone.
            clone.minValue = FacetBucket.clone(minValue);
            clone.maxValue = FacetBucket.clone(maxValue);
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // This class implements Cloneable, so reaching this line would mean the contract was
            // broken.
            throw new RuntimeException(e);
        }
    }

    /**
     * Print formatted range value with parenthesis surrounding.
     *
     * @return Range value
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append('(');
        if(getLabel() != null)
        {
            buffer.append(StringParser.quote(getLabel()));
        }
        else
        {
            buffer.append("null");
        }
        buffer.append(", ");
        // Date bounds use the date formatter and other non-null bounds use their own toString. For
        // example, an unlabelled range from 5 with no upper bound prints as (null, 5, *).
        if(this.minValue instanceof Date)
        {
            buffer.append(BradatoDateFormat.formatMillisecondsOptional((Date)this.minValue));
        }
        else if(this.minValue != null)
        {
            buffer.append(this.minValue);
        }
        else
        {
            buffer.append('*');
        }
        buffer.append(", ");
        if(this.maxValue instanceof Date)
        {
            buffer.append(BradatoDateFormat.formatMillisecondsOptional((Date)this.maxValue));
        }
        else if(this.maxValue != null)
        {
            buffer.append(this.maxValue);
        }
        else
        {
            buffer.append('*');
        }
        buffer.append(')');
        return buffer.toString();
    }

    /**
     * Narrows an integral BigDecimal to the smallest fitting type: "5" and "5.0" give Integer 5,
     * "3000000000" gives Long, and "1.5" or values beyond long stay BigDecimal. Any other Number,
     * and null, are returned unchanged.
     */
    private static Number coerce(Number o)
    {
        if(o instanceof BigDecimal)
        {
            BigDecimal o2 = (BigDecimal)o;
            try
            {
                return o2.intValueExact();
            }
            catch(ArithmeticException e)
            {
                // ignored
            }
            try
            {
                return o2.longValueExact();
            }
            catch(ArithmeticException e)
            {
                // ignored
            }
        }
        return o;
    }

    /**
     * For Jackson serialization.
     * @return The strongly-typed "max" number value.
     */
    @JsonGetter("max")
    protected Number getMaxNumber()
    {
        // Returns null when the bound is a Date, so NON_NULL drops "max" and the date is written
        // as "maxDate" instead.
        return toNumber(maxValue);
    }

    /**
     * For Jackson serialization.
     * @return The strongly-typed "min" number value.
     */
    @JsonGetter("min")
    protected Number getMinNumber()
    {
        return toNumber(minValue);
    }

    /**
     * Sets the minimum value as a BigDecimal string.  This allows us to avoid converting
     * large numbers to lossy floating-point values while parsing the input.
     *
     * @param o The number string
     */
    @JsonSetter("min")
    protected void setMinNumber(String o)
    {
        // The text is parsed with BigDecimal, so a non-numeric string throws
        // NumberFormatException. A null string clears the bound.
        setMinValue(toDecimal(o));
    }

    /**
     * Sets the maximum value as a BigDecimal string.  This allows us to avoid converting
     * large numbers to lossy floating-point values while parsing the input.
     *
     * @param o The number string
     */
    @JsonSetter("max")
    protected void setMaxNumber(String o)
    {
        setMaxValue(toDecimal(o));
    }

    /**
     * For Jackson serialization.
     * @return The strongly-typed "minDate" value
     */
    @JsonGetter("minDate")
    protected Long getMinDate()
    {
        return toDate(minValue);
    }

    /**
     * For Jackson serialization.
     * @return The strongly-typed "maxDate" value
     */
    @JsonGetter("maxDate")
    protected Long getMaxDate()
    {
        return toDate(maxValue);
    }

    /**
     * The JSON value is epoch milliseconds; null clears the bound.
     */
    @JsonSetter("minDate")
    protected void setMinDate(Long date)
    {
        this.minValue = toDate(date);
    }

    @JsonSetter("maxDate")
    protected void setMaxDate(Long date)
    {
        this.maxValue = toDate(date);
    }

    private static BigDecimal toDecimal(String o)
    {
        return (o != null) ? new BigDecimal(o) : null;
    }

    private static Number toNumber(Object o)
    {
        return (o instanceof Number) ? (Number)o : null;
    }

    /**
     * These two overloads go opposite ways: Object to epoch milliseconds, and Long to Date. Which
     * one runs depends on the static argument type.
     */
    private static Long toDate(Object date)
    {
        return (date instanceof Date) ? ((Date)date).getTime() : null;
    }

    private static Date toDate(Long time)
    {
        return (time != null) ? new Date(time) : null;
    }
}
