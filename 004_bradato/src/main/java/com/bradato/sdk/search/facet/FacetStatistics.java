package com.bradato.sdk.search.facet;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * Statistics information about a set of facet field values.
 */
public class FacetStatistics implements Cloneable, Serializable {

	/** The number of values statistics were gathered from. */
	private long count = 0;

	/** The sum of all values viewing them as a basic data type. */
	private double sum = 0;

	/** The sum of the squares of all values viewing them as a basic data type. */
	private double sumOfSquares = 0;
	
	/** The minimum value within the statistics values. */
	private Number min = null;
	
	/** The maximum value within the statistics values. */
	private Number max = null;
	
	
	/**
	 * Constructs an empty statistics object.
	 */
	public FacetStatistics() {
	}

	/**
	 * Constructs a new statistics object with a count.
	 * 
	 * @param count  The count to start the facet with.
	 */
	public FacetStatistics(long count) {
		// Only the count is set; sum, sum of squares, min and max stay at zero and null, so the
		// mean of such an object is zero.
		this.count = count;
	}

	/**
	 * Returns the value count for this set of statistics.
	 * @return  The value count for this set of statistics.
	 */
	public long getCount() {
		return this.count;
	}
	
	/**
	 * Sets the value count for this set of statistics.
	 * @param value  The value count for this set of statistics.
	 */
	public void setCount(long value) {
		this.count = value;
	}
	
	/**
	 * Returns the minimum value within the statistics values.
	 * @return  The minimum value within the statistics values.
	 */
	public Number getMin() {
		return this.min;
	}
	
	/**
	 * Sets the minimum value within the statistics values.
	 * @param value  The minimum value within the statistics values.
	 */
	public void setMin(Number value) {
		this.min = value;
	}
	
	/**
	 * Sets the minimum value within the statistics values.
	 * @param value  The minimum value within the statistics values.
	 */
	public void setMin(Object value) {
	    // Anything that is not a Number, including null, clears the minimum instead of failing.
	    this.min = (value instanceof Number) ? (Number)value : null;
	}
	
	/**
	 * Returns the maximum value within the statistics values.
	 * @return  The maximum value within the statistics values.
	 */
	public Number getMax() {
		return this.max;
	}
	
	/**
	 * Sets the maximum value within the statistics values.
	 * @param value  The maximum value within the statistics values.
	 */
	public void setMax(Number value) {
		this.max = value;
	}
	
	/**
	 * Sets the maximum value within the statistics values.
	 * @param value  The maximum value within the statistics values.
	 */
	public void setMax(Object value) {
	    this.max = (value instanceof Number) ? (Number)value : null;
	}
	
	/**
	 * Returns the sum of all values viewing them as a basic data type.
	 * @return  The sum of all values viewing them as a basic data type.
	 */
	public double getSum() {
		return this.sum;
	}
	
	/**
	 * Sets the sum of all values viewing them as a basic data type.
	 * @param value  The sum of all values viewing them as a basic data type.
	 */
	public void setSum(double value) {
		this.sum = value;
	}
	
    /**
     * Sets the sum of all values viewing them as a basic data type.
     * @param value  The sum of all values viewing them as a basic data type.
     */
    public void setSum(Object value) {
        // A value that is not a Number is stored as a sum of zero.
        this.setSum((value instanceof Number) ? ((Number)value).doubleValue() : 0);
    }
    
	/**
	 * Returns the sum of the squares of all values viewing them as a basic data type.
	 * @return  The sum of the squares of all values viewing them as a basic data type.
	 */
	public double getSumOfSquares() {
		return this.sumOfSquares;
	}
	
	/**
	 * Sets the sum of the squares of all values viewing them as a basic data type.
	 * @param value  The sum of the squares of all values viewing them as a basic data type.
	 */
	public void setSumOfSquares(double value) {
		this.sumOfSquares = value;
	}
	
    /**
     * Sets the sum of the squares of all values viewing them as a basic data type.
     * @param value  The sum of the squares of all values viewing them as a basic data type.
     */
    public void setSumOfSquares(Object value) {
        this.setSumOfSquares((value instanceof Number) ? ((Number)value).doubleValue() : 0);
    }
    
	/**
	 * Returns the average of all values for the numeric field calculate by taking the
	 * {@link #getSum() sum} of all values and dividing by the {@link #getCount() count}.
	 * If a count of zero values are found the average returned will be zero.
	 * 
	 * @return  The average of all values for the numeric field.
	 */
	public double getMean() {
		// With no values the mean is zero instead of a division by zero. For example a sum of 10
		// over a count of 4 gives 2.5.
		return this.count != 0 ? this.sum / this.count : 0.0;
	}

	/**
	 * Returns the midpoint of all values from the numeric field calculate by taking the
	 * {@link #getMin() minimum} and {@link #getMax() maximum} values and dividing by 2.
	 * If no valid minimum and maximum are set the midpoint returned will be zero.
	 * 
	 * @return  The midpoint of all values for the numeric field.
	 */
	public double getMidPoint() {
	    // A missing bound becomes an infinity chosen so the comparison below fails whenever either
	    // bound is null, which returns zero. With min 2 and max 8 the midpoint is 5.
	    double vmin = this.min != null ? this.min.doubleValue() : Double.POSITIVE_INFINITY;
	    double vmax = this.max != null ? this.max.doubleValue() : Double.NEGATIVE_INFINITY;
		return (vmin <= vmax) ? (vmin + vmax) / 2 : 0;
	}
	
	/**
	 * Returns the sample variance of all values for the numeric field, computed from the
	 * {@link #getSum() sum} and {@link #getSumOfSquares() sum of squares}.
	 * 
	 * @return  The variance of all values for the numeric field.
	 */
	public double getVariance() {
	    // The divisor is count - 1, so fewer than two values give zero. For values 1, 2 and 3: sum
	    // 6, sum of squares 14, mean 2, and (14 - 3 * 4) / 2 = 1.
	    if (this.count > 1) {
	        double mean = this.sum / this.count;
	        return (this.sumOfSquares - this.count * mean * mean) / (this.count - 1);
	    }
	    return 0;
	}
	
	/**
	 * Returns the standard deviation of all values for the numeric field which
	 * is simply the square root of the {@link #getVariance() variance}.
	 * 
	 * @return  The standard deviation of all values for the numeric field.
	 */
	public double getStandardDeviation() {
	    return Math.sqrt(getVariance());
	}
	
	/**
	 * Adds the given statistics to this statistics object.
	 * 
	 * @param other  The other statistics to add to this one.
	 */
	public void add(FacetStatistics other) {
	    if (other != null) {
	        // Count and both sums simply add, which lets partial statistics be merged without the
	        // raw values.
	        this.count += other.count;
	        this.sum += other.sum;
	        this.sumOfSquares += other.sumOfSquares;
	        // A null minimum means none is known yet, so the other side's minimum is taken as is,
	        // even if it is also null.
	        if (this.min == null) {
	            this.min = other.min;
	        } else if (other.min != null) {
	            // Bounds are compared as doubles; on a tie the other object's minimum is kept.
	            this.min = (Double.compare(this.min.doubleValue(), other.min.doubleValue()) < 0) ? this.min : other.min;
	        }
	        if (this.max == null) {
	            this.max = other.max;
	        } else if (other.max != null) {
	            // Same rule as the minimum: on a tie the other object's maximum is kept.
	            this.max = (Double.compare(this.max.doubleValue(), other.max.doubleValue()) > 0) ? this.max : other.max;
	        }
	    }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
	    // Hashes the same five fields that equals compares.
	    int hash = ObjectUtils.hashCode(this.count);
	    hash = ObjectUtils.hashCode(hash, this.min);
	    hash = ObjectUtils.hashCode(hash, this.max);
	    hash = ObjectUtils.hashCode(hash, this.sum);
	    hash = ObjectUtils.hashCode(hash, this.sumOfSquares);
	    return hash;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
	    if (other instanceof FacetStatistics) {
	        FacetStatistics o = (FacetStatistics) other;
	        // Double.compare is used so two NaN sums compare equal and 0.0 differs from -0.0.
	        return (this.count == o.count)
	              && (Double.compare(this.sum, o.sum) == 0)
	              && (Double.compare(this.sumOfSquares,o.sumOfSquares) == 0)
	              && ObjectUtils.equals(this.min, o.min)
	              && ObjectUtils.equals(this.max, o.max)
	              ;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public FacetStatistics clone() {
		try {
			// The copy is shallow: primitives are copied and the min and max Number references are
			// shared.
			return (FacetStatistics) super.clone();
		} catch(CloneNotSupportedException e) {
			// Should never happen
			throw new RuntimeException(e);
		}
	}

	/**
	 * Renders this stats object as a single line JSON string.
	 * @return  A JSON representation of this stats object.
	 */
	@Override
	public String toString() {
	    // A null min or max prints as null, which is a valid JSON literal.
	    return String.format("{\"count\":%d, \"min\":%s, \"max\":%s, \"sum\":%.3f, \"sumOfSquares\":%.3f, \"mean\":%.3f, \"midpoint\":%.3f, \"variance\":%.3f, \"stdev\":%.3f}",
	            this.count, this.min, this.max, this.sum, this.sumOfSquares,
	            getMean(), getMidPoint(), getVariance(), getStandardDeviation());
	}

	/**
	 * Adds two sets of facet statistics together.
	 * 
	 * @param a  The first set of statistics.
	 * @param b  The second set of statistics.
	 * @return   The sum of the two statistics sets.  If both are null, null is returned.
	 */
	public static FacetStatistics sum(FacetStatistics a, FacetStatistics b) {
		// When one side is null the other argument itself is returned, not a copy, so changing the
		// result changes that argument.
		if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		} else {
			// When both are present a new object is filled, so neither argument changes.
			FacetStatistics sum = new FacetStatistics();
			sum.add(a);
			sum.add(b);
			return sum;
		}
	}
	
}
