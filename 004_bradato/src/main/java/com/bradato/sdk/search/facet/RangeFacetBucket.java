package com.bradato.sdk.search.facet;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Date;

/**
 * The results for a given {@link RangeFacetRequest range facet request}.
 */
@Deprecated
@JsonTypeName("range")
public class RangeFacetBucket extends FacetBucket {
    
    @SuppressWarnings("unused")
    private RangeFacetBucket() {
        // Starts with an empty range and a zero count rather than no value.
        super(new FacetRange(), 0);
    }
    
	/**
	 * Constructs a new facet request for a given range.
	 *
	 * @param  min     The minimum value for the range.
	 * @param  max     The maximum value for the range.
	 * @param  count   The count of documents in the range. 
	 */
	public RangeFacetBucket(Number min, Number max, long count) {
		// The cast selects the labelled Number overload; the label stays null.
		this((String) null, min, max, count);
	}

	/**
	 * Constructs a new facet request for a given range.
	 * 
	 * @param  label   An optional label.
	 * @param  min     The minimum value for the range.
	 * @param  max     The maximum value for the range.
	 * @param  count   The count of documents in the range. 
	 */
	public RangeFacetBucket(String label, Number min, Number max, long count) {
		this(new FacetRange(label, min, max), count);
	}

	/**
	 * Constructs a new facet request for a given date range.
	 *
	 * @param  min     The minimum value for the range.
	 * @param  max     The maximum value for the range.
	 * @param  count   The count of documents in the range. 
	 */
	public RangeFacetBucket(Date min, Date max, long count) {
		this((String) null, min, max, count);
	}

	/**
	 * Constructs a new facet request for a given date range.
	 * 
	 * @param  label   An optional label.
	 * @param  min     The minimum value for the range.
	 * @param  max     The maximum value for the range.
	 * @param  count   The count of documents in the range. 
	 */
	public RangeFacetBucket(String label, Date min, Date max, long count) {
		this(new FacetRange(label, min, max), count);
	}

	/**
	 * Constructs an empty result bucket for a facet range.
	 * @param range  The range for this bucket.
	 * @param count  The number of documents matching the given range.
	 */
	public RangeFacetBucket(FacetRange range, long count) {
		// The -1 ordinal is ignored by the constructor it calls.
		this(range, count, -1);
	}

    /**
     * Constructs an empty result bucket for a facet range.
     * @param range  The range for this bucket.
     * @param count  The number of documents matching the given range.
     * @param ordinal  Ignored.
     */
    public RangeFacetBucket(FacetRange range, long count, int ordinal) {
        // The ordinal is discarded; getOrdinal always returns -1.
        super(range, count);
    }
    
    /**
     * Sets the range for this bucket.
     * @param value  The range for this bucket.
     */
    public void setRange(FacetRange value) {
       this.setValue(value);
    }
	
	/**
	 * Returns the label of this bucket's range.
	 * @return  The range label, or null if no range is set.
	 */
	public String getLabel() {
	   FacetRange range = this.getRange();
	   // Returns null instead of failing when no range is set.
	   return range != null ?  range.getLabel() : null; 
	}

   /**
    * Sets the label of this bucket's range, creating an unbounded range if none is set.
    * @param value  The label to set.
    */
   public void setLabel(String value) {
      FacetRange range = this.getRange();
      if (range != null) { 
         range.setLabel(value);
      } else {
         // With no range, a label alone creates a range with no bounds so the label is not lost.
         this.setValue(new FacetRange(value, (Number) null, (Number) null));
      }
   }

	/**
	 * Returns the minimum value of this bucket's range.
	 * @return  The minimum value, or null if no range is set.
	 */
	public Object getMinValue() {
	   FacetRange range = this.getRange();
	   return range != null ? range.getMinValue() : null;
	}
	
	/**
	 * Returns the maximum value of this bucket's range.
	 * @return  The maximum value, or null if no range is set.
	 */
	public Object getMaxValue() {
       FacetRange range = this.getRange();
       return range != null ? range.getMaxValue() : null;
   }
	
	/**
	 * @deprecated There is no reason to store the ordinal of the bucket.
	 */
	@Deprecated
	public int getOrdinal() {
		return -1;
	}
	
	/**
	 * @deprecated There is no reason to store the ordinal of the bucket.
	 */
	@Deprecated
	public void setOrdinal(int value) {
		// No-op
	}
	
	@Override
	public int hashCode() {
	    // Kept equal to the parent hash; equals below only adds a type check, so equal buckets
	    // still hash alike.
	    return super.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
	    // A bucket of another FacetBucket type never equals this one, even with the same range and
	    // count.
	    return (other instanceof RangeFacetBucket) && super.equals(other);
	}
}
