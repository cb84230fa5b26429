package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.util.BaseTypesMap;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Stores information on a list of facet buckets.
 */
public class FacetResponse extends FacetBuckets
{
    /**
     * Fixed for serialization; instance data is written through writeExternal and readExternal
     * below.
     */
    private static final long serialVersionUID = 5601L;

    private long facetTime = 0;
    private long totalCount = 0;

    /**
     * Default Constructor
     */
    public FacetResponse()
    {
        super();
    }

    /**
     * Constructor
     *
     * @param fieldName The field name
     */
    public FacetResponse(String fieldName)
    {
        super();
        setName(fieldName);
    }

    /**
     * Constructor
     *
     * @param fieldName The name of the field this facet is built on.
     * @param label The label for this facet.
     */
    public FacetResponse(String fieldName, String label)
    {
        super();
        setName(fieldName);
        setDisplayName(label);
    }

    /**
     * Returns a map of facet field attributes within this response.
     *
     * @return a map of facet field attributes within this response, or null if there are none.
     * @deprecated use {@link #attributes()}
     */
    @Deprecated
    public BaseTypesMap<String, Object> getAttributes()
    {
        BaseTypesMap<String, Object> result = new BaseTypesMap<>();
        for (Map.Entry<String, Object> e : this.attributes())
        {
            result.put(e.getKey(), e.getValue());
        }
        // Returns null rather than an empty map when there are no attributes.
        return result.size() != 0 ? result : null;
    }

    /**
     * Gets all of the buckets for this facet.  
     * Note that this method allocates storage for the returned list, so you may prefer to use the {@link #get(int)} and {@link #size()} methods instead.
     * 
     * @return The facet buckets.
     */
    @Deprecated
    public ArrayList<FacetBucket> getBuckets()
    {
        int size = this.size();
        ArrayList<FacetBucket> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            result.add(this.get(i));
        }
        return result;
    }

    /**
     * Sets all of the buckets for this facet
     *
     * @param buckets The new buckets.
     */
    @Deprecated
    public void setBuckets(Collection<FacetBucket> buckets)
    {
        this.clear();
        if (buckets != null)
        {
            this.ensureCapacity(buckets.size());
            for (FacetBucket bucket : buckets)
            {
                this.add(bucket);
            }
        }
    }

    /**
     * Gets the statistics on this facet.
     *
     * @return statistics on this facet.
     */
    @JsonIgnore
    public FacetStatistics getStatistics()
    {
        return getStatistics(totalCount);
    }

    /**
     * Sets the statistics on this facet.  If the statistics are null or have no data, the statistics attributes are removed.
     *
     * @param statistics The new statistics.
     */
    @JsonIgnore
    public void setStatistics(FacetStatistics statistics)
    {
        // A zero count is treated like null: every statistics attribute is removed, and totalCount
        // is left as it was.
        if (statistics != null && statistics.getCount() != 0)
        {
            // totalCount carries the count, because getStatistics rebuilds the statistics from it.
            setTotalCount(statistics.getCount());
            setAttribute("sum", statistics.getSum());
            setAttribute("sumOfSquares", statistics.getSumOfSquares());
            setAttribute("stdev", statistics.getStandardDeviation());
            setAttribute("var", statistics.getVariance());
            setAttribute("mean", statistics.getMean());
            // compare below 1 means min <= max, so min, max and midpoint are written only then.
            // Longs are compared first, then doubles on a tie: 2.3 vs 2.7 tie at 2 and the doubles
            // decide.
            if (compare(statistics.getMin(), statistics.getMax()) < 1)
            {
                setAttribute("min", statistics.getMin());
                setAttribute("max", statistics.getMax());
                setAttribute("midpoint", statistics.getMidPoint());
            }
        }
        else
        {
            this.removeAttribute("sum");
            this.removeAttribute("sumOfSquares");
            this.removeAttribute("min");
            this.removeAttribute("max");
            this.removeAttribute("stdev");
            this.removeAttribute("var");
            this.removeAttribute("mean");
            this.removeAttribute("midpoint");
        }
    }

    private static int compare(Number a, Number b)
    {
        int cmp = Long.compare(a.longValue(), b.longValue());
        return (cmp == 0) ? Double.compare(a.doubleValue(), b.doubleValue()) : cmp;
    }

    /**
     * Return the total number of documents checked for the matching values, regardless if the
     * matching buckets are returned.
     *
     * @return Total number of documents checked.
     */
    public long getTotalCount()
    {
        return totalCount;
    }

    /**
     * Set the total number of documents checked for the matching values, regardless if the
     * matching buckets are returned.
     *
     * @param totalCount Total number of documents checked.
     */
    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }

    /**
     * Get the time it took to calculate this facet.
     * @return The facet time in milliseconds
     */
    public long getFacetTime()
    {
        return facetTime;
    }
    /**
     * Set the time it took to calculate this facet
     * @param time The facet time in milliseconds
     */
    public void setFacetTime(long time)
    {
        facetTime = time;
    }

    /**
     * Get the filter for the given facet bucket.
     *
     * @param bucket Facet bucket.
     *
     * @return Facet filter.
     */
    public FacetFilter getFacetFilter(FacetBucket bucket)
    {
        FacetFilter filter = new FacetFilter();
        filter.setName(getName());
        filter.setLabel(bucket.getDisplayValue());
        filter.setFilter(bucket.getQueryFilter(getFilterField()));
        return filter;
    }

    /**
     * Get the filter for the given facet buckets.
     *
     * @param buckets Facet buckets.
     *
     * @return Facet filter.
     */
    public FacetFilter getFacetFilter(FacetBucket... buckets)
    {
        // No buckets gives a filter that has only the facet name.
        if ((buckets == null) || (buckets.length == 0))
        {
            return new FacetFilter(getName(), null, null);
        }
        if (buckets.length == 1)
        {
            return this.getFacetFilter(buckets[0]);
        }
        FacetFilter filter = new FacetFilter();
        BooleanAndQuery query = new BooleanAndQuery();
        FacetBuckets facet = this;
        // The buckets are read as a path down nested facets. Each bucket's filter uses the field
        // of the facet reached so far, and the walk steps into a bucket's children when present.
        // The resulting name is the last facet reached, the query ANDs every step, and the label
        // is the last bucket's display value.
        for (FacetBucket bucket : buckets)
        {
            filter.setName(facet.getName());
            query.add(bucket.getQueryFilter(facet.getFilterField()));
            facet = (bucket.getChildren() != null) ? bucket.getChildren() : facet;
        }
        filter.setFilter(query);
        filter.setLabel(buckets[buckets.length - 1].getDisplayValue());
        return filter;
    }

    @Override
    protected void addAttributes(StringBuilder buffer)
    {
        // totalCount is always printed; facetTime only when non-zero.
        this.addAttribute(buffer, "totalCount", totalCount).append(", ");
        if (facetTime != 0)
        {
            this.addAttribute(buffer, "facetTime", facetTime).append(", ");
        }
        super.addAttributes(buffer);
    }

    @Override
    public FacetResponse clone()
    {
        return (FacetResponse)super.clone();
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other)
    {
        // facetTime is not compared, and hashCode uses only the superclass hash, which stays
        // consistent with this equals.
        if (other instanceof FacetResponse && super.equals(other))
        {
            FacetResponse o = (FacetResponse)other;
            return this.totalCount == o.totalCount;
        }
        return false;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The write order must match readExternal: totalCount, then facetTime, then the superclass
        // data.
        out.writeLong(totalCount);
        out.writeLong(facetTime);
        super.writeExternal(out);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        totalCount = in.readLong();
        facetTime = in.readLong();
        super.readExternal(in);
    }
}
