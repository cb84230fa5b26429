package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.Query;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base class for facet result buckets.
 * A facet field can cause the production of multiple facet result buckets.  Each bucket can represent either the number of documents that contain an identified value or,
 * for date and range facets, the number of documents that fall in a numeric or date range.
 */
public abstract class FacetBucket implements Cloneable, Serializable {

    private static final long serialVersionUID = -2463403687371520118L;

    /** The number of documents associated with this bucket. */
    protected long count = 0;

    private FacetBuckets children = null;

    /**
     * Constructor - only accessible to sub-classes.
     */
    protected FacetBucket() { } //constructor visibility 'protected'

    /**
     * Constructs a FacetBucket instance with the specified count.
     * @param count the number of documents associated with this bucket.
     */
    protected FacetBucket(long count) {
        this.count = count;
    }

    /**
     * Returns the value for the bucket to display to the user as relevant to the facet.
     * @return The object for display purposes.
     */
    public abstract String getDisplayValue();

    /**
     * Get the number of documents associated with this bucket.
     * @return the number of documents associated with this bucket.
     */
    public long getCount() {
        return count;
    }

    /**
     * Change the number of documents in this bucket.
     * @param value the number of documents associated with this bucket.
     */
    public void setCount(long value) {
        count = value;
    }

    /**
     * Returns the child facet associated with this bucket, if any.
     * @return the child facet associated with this bucket.
     */
    public FacetBuckets getChildren() {
        return children;
    }

    /**
     * Change the child facet associated with this bucket.
     * @param value the child facet.
     */
    public void setChildren(FacetBuckets value) {
        children = value;
    }

    /**
     * Get the filter query expressing this bucket of the facet.
     * 
     * @param response the response containing this FacetBucket.  There is an invisible
     * association between a FacetBucket and its containing FacetResponse and
     * FacetResult that may need to be supplied in order to generate the
     * filter query.
     * @return the filter query expressing this bucket of the facet.
     */
    public abstract Query getQueryFilter(FacetResponse response);

    /**
     * Get the value of this bucket for comparison to other buckets in the same facet, such
     * as for ordering.
     * @return  the value of this bucket for comparison.
     */
    public abstract Comparable<?> getSortValue();

    /**
     * Compare this bucket to the specified bucket.
     * @param other the FacetBucket to be compared.
     * @return an integer less than, equal to or greater than 0 implementing the Comparable interface.
     */
    public abstract int compareValue(FacetBucket other);

    @Override
    public int hashCode() {
        // The count is narrowed to int, so counts above the int range wrap; equal buckets still
        // hash alike because equals also compares count.
        return (int)count;
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof FacetBucket){
            FacetBucket b = (FacetBucket)other;
            // Two buckets with the same count and children are equal even when their subclasses or
            // values differ, unless a subclass overrides this.
            return count == b.count && Objects.equals(children, b.children);
        }
        return false;
    }

    @Override
    public FacetBucket clone() {
        try {
            FacetBucket clone = (FacetBucket)super.clone();
            // The shallow copy from Object.clone would share the children; cloning them keeps
            // changes to the copy's subtree out of the original.
            clone.children = children != null ? children.clone() : null;
            return clone;
        } catch(CloneNotSupportedException e) {
            // This class implements Cloneable, so the checked exception is not expected; it is
            // wrapped to keep clone free of a throws clause.
            throw new RuntimeException(e);
        }
    }
}
