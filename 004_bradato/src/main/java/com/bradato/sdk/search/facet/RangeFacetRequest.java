package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * A class for requesting number or date range values in the result set.
 */
public class RangeFacetRequest extends FacetRequest implements Iterable<FacetRange> {

	/** The bucket ranges to search for and count. */
	private ArrayList<FacetRange> ranges = new ArrayList<FacetRange>();
	
	
	/**
	 * Constructs an empty range facet request.
	 */
	public RangeFacetRequest() {
	    super(false);
	}

	/**
	 * Constructs an empty range facet request.
	 * @param name  The name of the facet request.
	 */
	public RangeFacetRequest(String name) {
	    super(name, false);
    }

    /**
     * Constructs an empty range facet request.
     * @param name  The name of the facet request.
     * @param field  The field on which to base the facet request.
     */
    public RangeFacetRequest(String name, FieldExpression field) {
        super(name, field, false);
    }

    /**
	 * Constructs an empty range facet request.
	 * @param field  The field on which to base the facet request.
	 */
	public RangeFacetRequest(FieldExpression field) {
	    super(field, false);
	}
	
	/**
	 * Constructs an auto-ranging range facet request for the given field and upper/lower bounds with a default of 10 buckets.
	 * @param fieldName  The name of the field to request a facet for.
	 * @param min  The lower bound of the range.
	 * @param max  The upper bound of the range.
	 */
	public RangeFacetRequest(String fieldName, long min, long max) {
	    // Defaults to 10 buckets.
	    this(fieldName, min, max, 10);
	}
	
	/**
	 * Constructs an auto-ranging range facet request for the given field and upper/lower bounds with a default of 10 buckets.
	 * @param fieldName  The name of the field to request a facet for.
	 * @param min  The lower bound of the range.
	 * @param max  The upper bound of the range.
	 */
	public RangeFacetRequest(String fieldName, double min, double max) {
	    this(fieldName, min, max, 10);
	}

    /**
	 * Constructs an auto-ranging range facet request for the given field and upper/lower bounds.
	 * @param fieldName  The name of the field to request a facet for.
	 * @param min  The lower bound of the range.
	 * @param max  The upper bound of the range.
	 * @param count The maximum number of buckets to create.
	 */
	public RangeFacetRequest(String fieldName, long min, long max, int count) {
	    this(fieldName);
        if (count < 1) {
			// At least one bucket must be made, so go ahead and make it
			this.add(min, max);
		} else {
			// Integer division truncates the gap. With min 0, max 25 and count 10 the gap is 2,
			// giving nine ranges from 0-2 up to 16-18 and a last range 18-25 that takes the
			// remainder.
			long gap = (max - min) / count;
			// A span smaller than count, such as 0 to 5 with 10 buckets, gives a gap of 0 and a
			// single range covering min to max.
			if (gap == 0) {
				this.add(min, max);
			} else {
				for(int b = 0; b < count - 1; b++) {
					// Each range ends where the next begins, so adjacent ranges share a boundary
					// value.
					long start = min + gap * b, end = start + gap;
					this.add(start,end);
				}
				
				// Add the last range to capture any remainder in the integer division
				this.add(min + gap * (count - 1), max);
			}
		}
	}

    /**
	 * Constructs an auto-ranging range facet request for the given field and upper/lower bounds.
     * @param fieldName  The name of the field to request a facet for.
     * @param min  The lower bound of the range.
     * @param max  The upper bound of the range.
     * @param count The maximum number of buckets to create.
	 */
	public RangeFacetRequest(String fieldName, double min, double max, int count) {
        this(fieldName);
        if (count < 1) {
			// At least one bucket must be made, so go ahead and make it
			this.add(min, max);
		} else {
			// No truncation here: 0 to 1 with count 4 gives a gap of 0.25 and ranges 0-0.25,
			// 0.25-0.5, 0.5-0.75 and 0.75-1.
			double gap = (max - min) / count;
			for(int b = 0; b < count - 1; b++) {
				// Each start is computed from min rather than by adding to the previous end, so
				// rounding error does not build up across buckets.
				double start = min + gap * b, end = start + gap;
				this.add(start,end);
			}
			// The last range always ends exactly at max
			this.add(min + gap * (count - 1), max);
		}
	}
	
    /**
     * A range request is never a facet finder.
     * @return false
     */
    @Override
    public final boolean isFacetFinder() {
        return false;
    }
    
    /**
     * Range filters can only be used for navigation and enumeration, not to find facet values using the fieldindex.
     * @param value No-op
     */
    @Override
    public final void setFacetFinder(boolean value) { 
        // No-op
    }
    
	/**
	 * Gets the ranges in this facet ranges request.
	 * @return The ranges in this facet ranges request.
	 */
	public ArrayList<FacetRange> getRanges() {
		// This is the live list; changes made through it change the request.
		return this.ranges;
	}
	
	/**
	 * Gets an iterator for the ranges added to this range facet request.
	 * 
	 * @return  The range facet iterator for the ranges for this request.
	 */
	@Override
	public Iterator<FacetRange> iterator(){
	    return this.ranges.iterator();
	}

	/**
	 * Adds a facet range to to this range facet request.
	 * 
	 * @param  range  The facet range to add.  If null this method does nothing.
	 */
	public void add(FacetRange range) {
	    // A null range is silently skipped.
	    if (range != null) {
	        this.ranges.add(range);
	    }
	}
	/**
	 * Adds a facet range request for the given date range.
	 * @param label An optional label.
	 * @param min A date indicating the lower bound.
	 * @param max A date indicating the upper bound.
	 */
	public void add(String label, Date min, Date max) {
	    this.add(new FacetRange(label, min, max));
	}
    
    /**
     * Adds a facet range request for the given number range.
     * @param min  A number indicating the lower bound.
     * @param max  A number indicating the upper bound.
     */
    public void add(int min, int max) {
        // The null literal resolves to the labelled int overload with no label.
        this.add(null, min, max);
    }
    
    /**
     * Adds a facet range request for the given number range.
     * @param  label An optional label.
     * @param  min  A number indicating the lower bound.
     * @param  max  A number indicating the upper bound.
     */
    public void add(String label, int min, int max) {
        // Adds to the list directly; the new range is never null, so this matches going through
        // add(FacetRange).
        this.ranges.add(new FacetRange(label, min, max));
    }
    
    /**
     * Adds a facet range request for the given number range.
     * @param  label   An optional label.
     * @param  min  A number indicating the lower bound.
     * @param  max  A number indicating the upper bound.
     */
    public void add(String label, BigDecimal min, BigDecimal max) {
        this.ranges.add(new FacetRange(label, min, max));
    }
    
    /**
     * Adds a facet range request for the given number range.
     * @param min  A number indicating the lower bound.
     * @param max  A number indicating the upper bound.
     */
    public void add(long min, long max) {
        this.add(null, min, max);
    }
    
    /**
     * Adds a facet range request for the given number range.
     * @param  label An optional label.
     * @param  min  A number indicating the lower bound.
     * @param  max  A number indicating the upper bound.
     */
    public void add(String label, long min, long max) {
        this.add(new FacetRange(label, min, max));
    }
    
    /**
     * Adds a facet range request for the given number range.
     * @param  min  A number indicating the lower bound.
     * @param  max  A number indicating the upper bound.
     */
    public void add(float min, float max) {
        this.add(null, min, max);
    }
    
    /**
     * Adds a facet range request for the given number range.
     * @param  label An optional label.
     * @param  min  A number indicating the lower bound.
     * @param  max  A number indicating the upper bound.
     */
    public void add(String label, float min, float max) {
        this.add(new FacetRange(label, min, max));
    }
    
    /**
     * Adds a facet range request for the given number range.
     * @param  min  A number indicating the lower bound.
     * @param  max  A number indicating the upper bound.
     */
    public void add(double min, double max) {
        this.add(null, min, max);
    }
    
    /**
     * Adds a facet range request for the given number range.
     * @param  label  An optional label.
     * @param  min  A number indicating the lower bound.
     * @param  max  A number indicating the upper bound.
     */
    public void add(String label, double min, double max) {
        this.ranges.add(new FacetRange(label, min, max));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int addParameters(StringBuilder buffer, int index) {
        index = super.addParameters(buffer, index);
        
        // Each range is written as its own "range" parameter, in list order.
        for (FacetRange range : this.ranges) {
            index = addParameter(buffer, index, "range", range);
        }
        return index;
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), this.ranges);
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof RangeFacetRequest) {
            if (super.equals(other)) {
                RangeFacetRequest o = (RangeFacetRequest) other;
                // List equality is order-sensitive: the same ranges in a different order do not
                // compare equal.
                return this.ranges.equals(o.ranges);
            }
        }
        return false;
    }
}
