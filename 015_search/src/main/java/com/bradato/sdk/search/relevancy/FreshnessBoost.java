package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.fields.BinaryMathExpression;
import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.Freshness;
import com.bradato.sdk.search.fields.FreshnessRange;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.TimeResolution;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a boost on the relevancy of a feature based on how far it resides from an
 * anchor value that is dependent on the current time.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("serial")
public final class FreshnessBoost extends AbstractBoost {
    /**
     * A zero-length array has no elements to change, so this one instance serves every boost that
     * has no custom ranges.
     */
    private static final FreshnessRange[] DEFAULT_RANGES = new FreshnessRange[0];
    /**
     * The name of the date field controlling the freshness boost.
     */
    private String field;
    /**
     * The decay coefficient of the freshness boost.
     */
    private double decay = Freshness.DEFAULT_DECAY;
    /**
     * The normalization constant for the freshness boost.
     */
    private double norm = 1.0;
    /**
     * The per-range freshness boosts for the boost.
     */
    private FreshnessRange[] ranges = DEFAULT_RANGES;
    /**
     * The resolution of the center parameter when using custom ranges.
     */
    @XmlElement(defaultValue="HOURS") private TimeResolution resolution = Freshness.DEFAULT_CENTER_RESOLUTION;
    
    /**
     * JAXB needs a no-arg constructor; it leaves the field name null until unmarshalling fills it.
     */
    private FreshnessBoost() { }
    
    /**
     * Constructs a freshness boost for a field.
     * 
     * @param field the field controlling the boost.
     */
    public FreshnessBoost(final String field) {
        this(field, Freshness.DEFAULT_DECAY);
    }
    
    /**
     * Constructs a freshness boost for a field and a specific decay coefficient. 
     * 
     * @param field the field controlling the boost.
     * @param decay the coefficient controlling the boost.
     */
    public FreshnessBoost(final String field, final double decay) {
        this.field = field;
        this.decay = decay;
    }
    
    /**
     * Returns the controlling field.
     * @return the field controlling the boosting.
     */
    public String getField() {
        return field;
    }
    
    /**
     * Returns the normalization constant the freshness score is multiplied by.
     * 
     * @return the normalization constant.
     */
    public double getNormalization() {
        return norm;
    }
    
    /**
     * Sets the normalization constant.
     * 
     * @param value the target value.
     */
    @Deprecated
    public void setNormalization(final double value) {
        this.norm = value;
    }
    
    /**
     * Sets the resolution of the center parameter.
     * 
     * @param value the target value.
     */
    public void setCenterResolution(final TimeResolution value) {
        this.resolution = value;
    }
    
    /**
     * Returns the custom ranges if the default ranges aren't sufficient to implement the freshness model.
     * @return custom ranges.
     */
    @com.bradato.util.SuppressWarnings(value = "EI", justification = "Documented")
    public FreshnessRange[] getRanges() {
        return ranges;
    }
    
    /**
     * Sets custom freshness boost ranges. Only needed if the default ranges aren't sufficient.
     * 
     * @param value the value.
     */
    public void setRanges(final FreshnessRange... value) {
        // A null argument becomes the empty array, so this setter never leaves ranges null.
        this.ranges = (value != null) ? value : DEFAULT_RANGES;
    }
    
    /**
     * Builds a fresh expression on every call; each range is cloned, so later edits to this
     * boost's ranges do not reach an expression already handed out.
     */
    public FieldExpression getScoreFunction() {
        final Freshness boost = new Freshness(field,decay);
        boost.setCenterResolution(resolution);
        if (ranges != null) {
            for(FreshnessRange range : ranges) {
                boost.addRange(range.clone());
            }
        }
        // The default norm of 1.0 returns the bare freshness expression; any other value wraps it,
        // e.g. norm 2.0 gives freshness * 2.0.
        if (norm == 1.0) {
            return boost;
        }
        return new BinaryMathExpression(BinaryMathExpression.Method.MULTIPLY, boost, new Constant(norm));
    }
    
    /**
     * Hashes only the field and norm, a subset of what equals compares, so equal boosts still hash
     * alike.
     */
    @Override
    public int hashCode() {
        int hash = ObjectUtils.hashCode(field);
        hash = ObjectUtils.hashCode(hash,norm);
        return hash;
    }
    
    @Override
    public boolean equals(final Object other) {
        if ((other != null) && (other instanceof FreshnessBoost)) {
            final FreshnessBoost o = (FreshnessBoost)other;
            return (field.equals(o.field) && (decay == o.decay) && (norm == o.norm) && (resolution == o.resolution) && Arrays.equals(ranges, o.ranges)); 
        }
        return false;
    }
    
    @Override
    public FreshnessBoost clone() {
        return (FreshnessBoost)super.clone();
    }
    
    /**
     * The field comes first and the decay always follows it, matching the positional order valueOf
     * reads. Decay is written with four decimals, e.g. 0.085 becomes 0.0850. Resolution and norm
     * are written only when they differ from their defaults.
     */
    @Override
    public void toString(final String type, final StringBuilder buffer) {
        buffer.append(type).append('(');
        buffer.append(field);
        buffer.append(',').append(String.format(Locale.ROOT, "%.4f", decay));
        if (resolution != Freshness.DEFAULT_CENTER_RESOLUTION) {
            buffer.append(",resolution=").append(resolution.toString());
        }
        if (norm != 1.0) {
            buffer.append(",norm=").append(norm);
        }
        if (ranges != null) {
            for(FreshnessRange range : ranges) {
                buffer.append(',').append(range);
            }
        }
        buffer.append(')');
    }
    
    
    /**
     * Parses a freshness boost from a string.
     * 
     * @param reader the input reader.
     * @return the freshness boost.
     */
    public static FreshnessBoost valueOf(final StringParser reader) {
        // The field is required. Decay is optional but may only come second, e.g.
        // "date,0.1,norm=2". Everything after it is a keyword parameter, matched
        // case-insensitively and taken in any order.
        final String field  = reader.readString();
        final double decay = (reader.expect(StringParser.TokenType.COMMA)) ? reader.readDouble() : Freshness.DEFAULT_DECAY;
        final FreshnessBoost boost = new FreshnessBoost(field, decay);
        List<FreshnessRange> ranges = new ArrayList<FreshnessRange>();
        while(reader.expect(StringParser.TokenType.COMMA)) {
            final String keyword = reader.readString().toLowerCase();
            if (keyword.equals("norm")) {
                reader.require(StringParser.TokenType.EQ);
                boost.setNormalization(reader.readDouble());
                
            } else if (keyword.equals("resolution")) {
                reader.require(StringParser.TokenType.EQ);
                // Enum.valueOf throws IllegalArgumentException when the upper-cased name is not a
                // TimeResolution constant.
                boost.setCenterResolution(TimeResolution.valueOf(reader.readString().toUpperCase()));
                
            } else if (keyword.equals("range")) {
                reader.require(StringParser.TokenType.LPAREN);
                // Each range starts with a max delta of 0. A leading integer sets it, and the
                // comma after that integer is optional.
                FreshnessRange range = new FreshnessRange(0L);
                if (reader.expect(StringParser.TokenType.INTEGER)) {
                    range.setMaxDelta(reader.getLong());
                    reader.expect(StringParser.TokenType.COMMA);
                }
                // Empty parentheses add a range with only its defaults. Otherwise key=value pairs
                // follow, e.g. "range(24,a=0.1,c=1)" gives max delta 24, quadratic 0.1 and
                // constant 1.
                if (!reader.expect(StringParser.TokenType.RPAREN)) {
                    do {
                        final String rk = reader.readString().toLowerCase();
                        reader.require(StringParser.TokenType.EQ);
                        if (rk.equals("a") || rk.equals("quadratic")) {
                            range.setQuadratic(reader.readDouble());
                        } else if (rk.equals("b") || rk.equals("linear")) {
                            range.setLinear(reader.readDouble());
                        } else if (rk.equals("c") || rk.equals("constant")) {
                            range.setConstant(reader.readDouble());
                        } else if (rk.equals("delta")) {
                            // A delta given here overrides the leading integer, because it is
                            // applied later.
                            range.setMaxDelta(reader.readLong());
                        } else if (rk.equals("unit")) {
                            range.setResolution(TimeResolution.valueOf(reader.readString().toUpperCase()));
                        } else {
                            // Unlike the top-level keywords, an unknown range parameter is
                            // rejected.
                            throw new IllegalArgumentException(String.format("Unexpected parameter '%s'", rk));
                        }
                    } while(reader.expect(StringParser.TokenType.COMMA));
                    reader.require(StringParser.TokenType.RPAREN);
                }
                ranges.add(range);
            }
        }
        // Ranges keep the order in which they were written.
        boost.setRanges(ranges.toArray(new FreshnessRange[ranges.size()]));
        return boost;
    }

    public double getDecay() {
        return decay;
    }

    public TimeResolution getResolution() {
        return resolution;
    }
}
