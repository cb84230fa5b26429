package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.TimeResolution;
import com.bradato.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Computes the freshness of a data item given a specific
 * field that contains a timestamp.
 */
public class Freshness extends UnaryFieldExpression
{
    /**
     * An instance that never sets the decay leaves it out of toString.
     */
    private double decay = DEFAULT_DECAY;
    private Date defaultValue = null;
    private Date center = null;
    /**
     * DEFAULT_CENTER_RESOLUTION is static and is set when the class loads, before any instance
     * field initializer runs, so its later place in the file does not matter.
     */
    private TimeResolution centerResolution = DEFAULT_CENTER_RESOLUTION;
    private ArrayList<FreshnessRange> ranges = new ArrayList<>();

    /** The default decay value. */
    public static final double DEFAULT_DECAY = 0.085;

    /** The default center resolution value. */
    public static final TimeResolution DEFAULT_CENTER_RESOLUTION = TimeResolution.HOURS;

    /**
     * Create a new field
     * @param field The field containing the timestamp value on which to compute
     * freshness.
     */
    public Freshness(FieldExpression field)
    {
        // Leaves decay, center, default, resolution and ranges at their field initializers: 0.085,
        // null, null, HOURS and an empty list.
        super(field);
    }

    /**
     * Create a new field
     * @param fieldName The name of the field containing the timestamp value on
     * which to compute freshness.
     */
    public Freshness(String fieldName)
    {
        this(fieldName, DEFAULT_DECAY, null);
    }

    /**
     * Create a new field
     * @param fieldName The name of the field containing the timestamp value on
     * which to compute freshness.
     * @param decay The decay rate at which freshness of an item decreases from 1
     */
    public Freshness(String fieldName, double decay)
    {
        this(fieldName, decay, null);
    }

    /**
     * Create a new field.
     * @param fieldName The name of the field containing the timestamp value on
     * which to compute freshness.
     * @param decay The decay rate at which freshness of an item decreases from 1
     * @param center The time to consider 1.0 (most fresh.)
     */
    public Freshness(String fieldName, double decay, Date center)
    {
        this(fieldName, decay, center, null);
    }

    /**
     * Create a new field.
     * @param fieldName The name of the field containing the timestamp value on
     * which to compute freshness.
     * @param decay The decay rate at which freshness of an item decreases from 1
     * @param center The time to consider 1.0 (most fresh.)
     * @param defaultValue The date to use if the field is not set, or null.
     */
    public Freshness(String fieldName, double decay, Date center, Date defaultValue)
    {
        // The name is wrapped in a StoredField, so freshness is taken from that field's stored
        // value.
        super(new StoredField(fieldName));
        setDecay(decay);
        setCenter(center);
        setDefault(defaultValue);
    }

    /**
     * Clone another Freshness instance but with a different center.
     * @param base The instance to clone.
     * @param center The new center value or null.
     */
    public Freshness(Freshness base, Date center)
    {
        super(base.expression);
        this.decay = base.decay;
        this.centerResolution = base.centerResolution;
        this.defaultValue = base.defaultValue;
        // The Date is copied, so later changes to the caller's object do not move this instance's
        // center.
        this.center = center != null ? (Date) center.clone() : null;
        this.ranges = new ArrayList<>(base.ranges);
    }

    /** {@inheritDoc} */
    @Override
    public SchemaField.Type getType(Schema schema)
    {
        return SchemaField.Type.DOUBLE;
    }

    /**
     * Set the name of the field containing the timestamp value on which to compute
     * freshness.
     * @param fieldName The field name.
     */
    public void setFieldName(String fieldName)
    {
        this.setExpression(new StoredField(fieldName));
    }

    /**
     * Get the date to use if the field is not set.
     * @return The date or null.
     */
    public Date getDefault()
    {
        // Date is mutable, so a copy is returned to keep callers from changing the stored default.
        return defaultValue == null ? null : (Date) defaultValue.clone();
    }

    /**
     * Set the date to use if the field is not set.
     * @param value The date or null.
     */
    public void setDefault(Date value)
    {
        // Copies on the way in as well, so the caller keeps no handle on the stored Date.
        this.defaultValue = value == null ? null : (Date) value.clone();
    }

    /**
     * Get the time that is to be considered 1.0 (most fresh.)
     * @return The time or null if not set.
     */
    public Date getCenter()
    {
        return center == null ? null : (Date) center.clone();
    }

    /**
     * Set the time that is to be considered 1.0 (most fresh.)
     * @param center The time or null.
     */
    public void setCenter(Date center)
    {
        // Same copy rule as the default value.
        this.center = center == null ? null : (Date) center.clone();
    }

    /**
     * Get the time units in which the center property is specified.
     * @return The time units in which the center property is specified.
     */
    public TimeResolution getCenterResolution()
    {
        return centerResolution;
    }

    /**
     * Set the time units in which the center property is specified.
     * @param units A resolution value.
     */
    public void setCenterResolution(TimeResolution units)
    {
        this.centerResolution = units;
    }

    /**
     * Get the decay rate.
     * @return The decay rate.
     */
    public double getDecay()
    {
        return decay;
    }

    /**
     * Set the decay rate at which freshness of an item decreases from 1.
     * @param decay The decay rate.
     */
    public void setDecay(double decay)
    {
        this.decay = decay;
    }

    /**
     * Get the list of date ranges over which to apply distinct freshness
     * calculations.
     * @return The list of ranges.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<FreshnessRange> getRanges()
    {
        // Shallow copy: adding or removing entries leaves this instance untouched, but the
        // FreshnessRange objects themselves are shared.
        return (ArrayList<FreshnessRange>) ranges.clone();
    }

    /**
     * Set the list of date ranges over which to apply distinct freshness
     * calculations.
     * @param value The ranges to use.
     */
    public void setRanges(List<FreshnessRange> value)
    {
        // Copies into a new ArrayList, so later edits to the caller's list have no effect here. A
        // null list throws NullPointerException.
        this.ranges = new ArrayList<>(value);
    }

    /**
     * Set the array of date ranges over which to apply distinct freshness
     * calculations.
     * @param value The ranges to use. A null value will be interpreted as clearing the list.
     */
    public void setRanges(FreshnessRange... value)
    {
        // Only an explicit null array reaches this branch. Calling with no arguments passes an
        // empty array, which also leaves the list empty.
        if (value == null)
        {
            this.ranges = new ArrayList<>();
        }
        else
        {
            setRanges(Arrays.asList(value));
        }
    }

    /**
     * Add a date range over which to apply a distinct freshness
     * calculation.
     * @param range The range to add.
     */
    public void addRange(FreshnessRange range)
    {
        // Appends to the internal list directly. The range is neither copied nor checked for null.
        this.ranges.add(range);
    }

    /**
     * Add a date range over which to apply a distinct freshness
     * calculation.
     *
     * @param maxDelta The range's end time.
     * @param timeUnit The time units in which {@code maxDelta} is measured.
     * @param quadratic The range's quadratic coefficient.
     * @param linear The range's linear coefficient.
     * @param constant The range's constant coefficient.
     */
    public void addRange(long maxDelta, TimeResolution timeUnit, double quadratic,
        double linear, double constant)
    {
        this.addRange(new FreshnessRange(maxDelta, timeUnit, quadratic, linear, constant));
    }

    /** {@inheritDoc} */
    @Override
    public void toString(StringBuilder buffer, StringMode mode)
    {
        buffer.append("FRESHNESS(");
        mode.toString(buffer, expression);

        // Only the exact bit pattern of 0.085 is left out. Any other decay, even one differing in
        // the last bit, is written out.
        if (Double.doubleToLongBits(this.decay) != Double.doubleToLongBits(DEFAULT_DECAY))
        {
            buffer.append(", decay=").append(decay);
        }

        if (center != null)
        {
            // Center and default are written as epoch milliseconds.
            buffer.append(", center=").append(center.getTime());
        }

        if (defaultValue != null)
        {
            buffer.append(", default=").append(defaultValue.getTime());
        }

        if (centerResolution != DEFAULT_CENTER_RESOLUTION)
        {
            buffer.append(", centerResolution=").append(centerResolution);
        }

        for (FreshnessRange range : ranges)
        {
            buffer.append(", ").append(range);
        }

        buffer.append(')');
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // Decay, center, default and ranges are not hashed. This stays consistent with equals,
        // which also requires super.equals, but instances that differ only in these fields share a
        // hash.
        return super.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof Freshness)
        {
            Freshness o = (Freshness) other;
            // Ranges are compared in list order, so the same ranges in a different order are not
            // equal.
            return decay == o.decay && Objects.equals(center, o.center)
                && centerResolution == o.centerResolution
                && Objects.equals(defaultValue, o.defaultValue)
                && Objects.equals(ranges, o.ranges) && super.equals(other);
        }

        return false;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public Freshness clone()
    {
        // The copy from super.clone still points at this instance's Dates and list. The next lines
        // replace them so the two objects can change independently.
        Freshness clone = (Freshness) super.clone();
        clone.center = center == null ? null : (Date) center.clone();
        clone.defaultValue = defaultValue == null ? null : (Date) defaultValue.clone();
        // Shallow list copy: the FreshnessRange elements are shared with the original.
        clone.ranges = (ArrayList<FreshnessRange>) this.ranges.clone();
        return clone;
    }

    /** {@inheritDoc} */
    @Override
    protected Freshness clone(FieldExpression e)
    {
        Freshness clone = clone();
        clone.expression = e;
        return clone;
    }

    /**
     * Parse an instance of this class.
     * @param reader The input stream from which to read.
     * @return The represented field.
     */
    public static Freshness valueOf(StringParser reader)
    {
        // After the expression comes an optional bare decay, then comma-separated keyword
        // settings, e.g. FRESHNESS(date, 0.1, centerResolution=DAYS, range(24, b=0.5)).
        Freshness f = new Freshness(parse(reader));

        if (reader.expect(StringParser.TokenType.COMMA))
        {
            // A positional decay is taken only when the token is a FLOAT. Anything else starts the
            // keyword list.
            if (reader.expect(StringParser.TokenType.FLOAT))
            {
                f.setDecay(reader.getDouble());
                // With no comma after the positional decay, parsing stops here. The closing
                // parenthesis is left for the caller, as at the final return.
                if (!reader.expect(StringParser.TokenType.COMMA))
                {
                    return f;
                }
            }

            do
            {
                // Keywords are lowercased, so case does not matter. A repeated keyword overwrites
                // the earlier value, except range, which appends.
                String keyword = reader.readString().toLowerCase();
                if (keyword.equals("decay"))
                {
                    reader.require(StringParser.TokenType.EQ);
                    f.setDecay(reader.readDouble());
                }
                else if (keyword.equals("center"))
                {
                    reader.require(StringParser.TokenType.EQ);
                    // Dates are read in UTC.
                    f.setCenter(reader.readDate(DateUtils.UTC));
                }
                else if (keyword.equals("default"))
                {
                    reader.require(StringParser.TokenType.EQ);
                    f.setDefault(reader.readDate(DateUtils.UTC));
                }
                else if (keyword.equals("centerresolution") || keyword.equals("centertimeunits"))
                {
                    reader.require(StringParser.TokenType.EQ);
                    // The name is uppercased to match the enum constant. An unknown name throws
                    // IllegalArgumentException from Enum.valueOf. "centertimeunits" sets the same
                    // property.
                    f.setCenterResolution(TimeResolution.valueOf(reader.readString().toUpperCase()));
                }
                else if (keyword.equals("range"))
                {
                    reader.require(StringParser.TokenType.LPAREN);
                    // Starts with a max delta of 0 and the FreshnessRange defaults for everything
                    // else.
                    FreshnessRange range = new FreshnessRange(0L);
                    // An optional leading integer gives the max delta. The comma after it is only
                    // expected, not required.
                    if (reader.expect(StringParser.TokenType.INTEGER))
                    {
                        range.setMaxDelta(reader.getLong());
                        reader.expect(StringParser.TokenType.COMMA);
                    }

                    // "range()" adds a range holding only the defaults.
                    if (!reader.expect(StringParser.TokenType.RPAREN))
                    {
                        do
                        {
                            String rk = reader.readString().toLowerCase();

                            // The '=' is consumed before the key is checked, so an unknown key
                            // fails only after its '=' has been read.
                            reader.require(StringParser.TokenType.EQ);
                            if (rk.equals("a") || rk.equals("quadratic"))
                            {
                                range.setQuadratic(reader.readDouble());
                            }
                            else if (rk.equals("b") || rk.equals("linear"))
                            {
                                range.setLinear(reader.readDouble());
                            }
                            else if (rk.equals("c") || rk.equals("constant"))
                            {
                                range.setConstant(reader.readDouble());
                            }
                            else if (rk.equals("delta"))
                            {
                                // "delta" overrides a positional max delta given earlier in the
                                // same range.
                                range.setMaxDelta(reader.readLong());
                            }
                            else if (rk.equals("unit"))
                            {
                                range.setResolution(TimeResolution.valueOf(
                                    reader.readString().toUpperCase()));
                            }
                            else
                            {
                                throw new IllegalArgumentException(String.format("Unexpected parameter '%s'",
                                    rk));
                            }
                        }
                        while (reader.expect(StringParser.TokenType.COMMA));

                        reader.require(StringParser.TokenType.RPAREN);
                    }

                    // Ranges are appended in text order, and duplicates are kept.
                    f.addRange(range);
                }
                else
                {
                    throw new IllegalArgumentException(String.format("Unexpected parameter '%s'",
                        keyword));
                }
            }
            while (reader.expect(StringParser.TokenType.COMMA));
        }

        return f;
    }
}
