package com.bradato.sdk.search.facet;

import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldExpressions;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.parser.FacetRequestFactory;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Objects;

/**
 * FacetRequest specifies the parameters for a field to facet.
 */
public class FacetRequest implements Cloneable, Serializable
{
    /**
     * Default maximum amount of memory to use when faceting, in bytes
     */
    public static final long DEFAULT_MAX_MEMORY_USAGE = 512 * 1024;
    /**
     * Default mode for {@link FacetRequest}s to use.
     */
    public static ShallowMode DEFAULT_SAMPLE_MODE = ShallowMode.POPULATION;

    /**
     * Mode to sort facet buckets by
     */
    public enum SortBy
    {
        /**
         * Option to sort facet buckets by count (frequency).
         */
        COUNT,
        /**
         * Option to sort facet buckets by value.
         */
        VALUE;
        
        /**
         * Get the given enum from the external string mode.
         * @param mode Enum name; "count" and "value" are matched case-insensitively.
         * @return Enum value.
         */
        public static SortBy fromExternal(String mode)
        {
            // A null mode throws NullPointerException. Lowercasing uses the default locale.
            String lower = mode.toLowerCase();
            if (lower.equals("count"))
            {
                return COUNT;
            }
            if (lower.equals("value"))
            {
                return VALUE;
            }
            // Reached only when the text is neither "count" nor "value" in any case, and
            // Enum.valueOf then throws IllegalArgumentException.
            return Enum.valueOf(SortBy.class, mode);
        }
    }

    /**
     * Default sort order for primary sort.
     */
    public static final Sort.SortOrder DEFAULT_PRIMARY_SORT = Sort.SortOrder.DESCENDING;
    /**
     * Default sort order for secondary sort.
     */    
    public static final Sort.SortOrder DEFAULT_SECONDARY_SORT = Sort.SortOrder.ASCENDING;
    /**
     * Default sort by.
     */
    public static final SortBy DEFAULT_SORT_BY = SortBy.COUNT;

    private static final Sort.SortOrder DESC = Sort.SortOrder.DESCENDING;
    private static final Sort.SortOrder ASC = Sort.SortOrder.ASCENDING;

    private String name = null;
    private FieldExpression field = null;
    private FacetRequest childFacet = null;
    private ShallowMode shallowMode = DEFAULT_SAMPLE_MODE;
    /**
     * Null in these four Integer fields means unset. The int getters substitute 1, 1, 10 and 1000,
     * setDefaults fills them from the schema, and the raw getters expose the null.
     */
    private Integer maxNumBuckets = null;
    private Integer minCutoff = null;
    private Integer distMinCutoff = null;
    private Integer distMaxNumBuckets = null;
    /**
     * The default is 512 * 1024 = 524288 bytes. toString writes maxmemory only when the value
     * differs from it.
     */
    private long maxMemoryUsage = DEFAULT_MAX_MEMORY_USAGE;
    private SortBy sortBy = DEFAULT_SORT_BY;
    private Sort.SortOrder primarySort = DEFAULT_PRIMARY_SORT;
    private Sort.SortOrder secondarySort = DEFAULT_SECONDARY_SORT;
    private boolean calculateStatistics = false;
    /**
     * Every public constructor leaves this true; only the protected constructors can pass false.
     */
    private boolean facetFinder = true;

    /**
     * Constructor
     */
    public FacetRequest()
    {
    }

    /**
     * Constructor
     *
     * @param field The field to facet
     */
    public FacetRequest(String field)
    {
        this(field, true);
    }

    /**
     * Constructor
     *
     * @param field The field to facet.
     */
    public FacetRequest(FieldExpression field)
    {
        this(field, true);
    }

    /**
     * Constructor
     *
     * @param name The name of the facet.
     * @param field The field to facet.
     */
    public FacetRequest(String name, FieldExpression field)
    {
        this(name, field, true);
    }

    /**
     * Super constructor.
     *
     * @param facetFinder If true, this is not a derived facet.
     */
    protected FacetRequest(boolean facetFinder)
    {
        this.facetFinder = facetFinder;
    }

    /**
     * Super constructor
     *
     * @param field The field to facet
     * @param facetFinder If true, this is not a derived facet.
     */
    protected FacetRequest(String field, boolean facetFinder)
    {
        // The string is parsed once, and the facet name comes from the parsed expression's default
        // name.
        this(FieldExpressions.parse(field), facetFinder);
    }

    /**
     * Super constructor
     *
     * @param field The field to facet.
     * @param facetFinder If true, this is not a derived facet.
     */
    protected FacetRequest(FieldExpression field, boolean facetFinder)
    {
        this((field != null) ? field.getDefaultName() : null, field, facetFinder);
    }

    /**
     * Super constructor
     *
     * @param name The name of the facet
     * @param fieldExpression The field to facet.
     * @param facetFinder If true, this is not a derived facet.
     */
    protected FacetRequest(String name, FieldExpression fieldExpression, boolean facetFinder)
    {
        setName(name);
        setFieldExpression(fieldExpression);
        setFacetFinder(facetFinder);
    }

    /**
     * Get the display name of the facet.
     *
     * @return Display name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the display name of the facet.
     *
     * @param name Display name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get the field to facet.
     *
     * @return Field name; or null if unset.
     */
    public String getField()
    {
        return (field != null) ? field.toString() : null;
    }

    /**
     * Set the field to facet.  This parses the field as a {@link FieldExpression}.
     *
     * @param field Field name.
     */
    public void setField(String field)
    {
        setFieldExpression(FieldExpressions.parse(field));
    }

    /**
     * Get the field expression.
     *
     * @return Field expression.
     */
    public FieldExpression getFieldExpression()
    {
        return field;
    }

    /**
     * Set the field expression.
     *
     * @param field Field expression.
     */
    public void setFieldExpression(FieldExpression field)
    {
        // Stored as a clone, so later changes to the caller's expression do not reach this
        // request.
        this.field = (field != null) ? field.clone() : null;
    }

    /**
     * Return the child of this sub-facet, if any.
     *
     * @return Child facet or null.
     */
    public FacetRequest getChildFacet()
    {
        return childFacet;
    }

    /**
     * Set the child for this sub-facet, if any.
     *
     * @param childFacet Child facet, or null.
     */
    public void setChildFacet(FacetRequest childFacet)
    {
        // Walks the proposed child chain and rejects it if this request appears in it. For
        // example, after a.setChildFacet(b), calling b.setChildFacet(a) throws because a's chain
        // reaches b. Since no cycle can be stored, the walk always ends at null, and so do clone
        // and equals over the chain.
        FacetRequest f = childFacet;
        while (f != null)
        {
            if (f == this)
            {
                throw new IllegalArgumentException("Cyclic references prohibited");
            }
            f = f.childFacet;
        }
        this.childFacet = childFacet;
    }


    /**
     * Return the density mode of this facet.
     *
     * @return One of the constants from {@link ShallowMode}
     */
    public ShallowMode getShallowMode()
    {
        return shallowMode;
    }

    /**
     * Set the density mode of this facet.
     *
     * @param shallowMode One of the constants from {@link ShallowMode}.
     */
    public void setShallowMode(ShallowMode shallowMode)
    {
        // Null resets to the default mode rather than storing null.
        this.shallowMode = (shallowMode != null) ? shallowMode : DEFAULT_SAMPLE_MODE;
    }

    /**
     * Get the maximum amount of memory to use when facetting, in bytes.
     *
     * @return Maximum memory usage in bytes.
     */
    public final long getMaxMemoryUsage()
    {
        return maxMemoryUsage;
    }

    /**
     * Set the maximum amount of memory to use when facetting, in bytes.
     *
     * @param maxMemoryUsage Maximum memory usage in bytes.
     */
    public final void setMaxMemoryUsage(long maxMemoryUsage)
    {
        this.maxMemoryUsage = maxMemoryUsage;
    }

    /**
     * Returns true if this represents a root level facet or derived facets.
     *
     * @return True if root level or derived facet.
     */
    public boolean isFacetFinder()
    {
        return facetFinder;
    }

    /**
     * Indicate that this is not a root level facet.
     *
     * @param facetFinder True to indicate this is not a root level facet.
     */
    public void setFacetFinder(boolean facetFinder)
    {
        this.facetFinder = facetFinder;
    }

    /**
     * Return if summary statistics will be calculated for this facet. Default is no.
     *
     * @return True if summary statistics will be calculated for this facet.
     */
    public boolean isCalculateStatistics()
    {
        return calculateStatistics;
    }

    /**
     * Indicate that summary statistics should be calculated for this facet.
     *
     * @param calculateStatistics True to indicate summary statistics.
     */
    public void setCalculateStatistics(boolean calculateStatistics)
    {
        this.calculateStatistics = calculateStatistics;
    }

    /**
     * Returns the sort mode for this facet request.
     *
     * @return The sort mode.
     */
    public SortBy getSortBy()
    {
        return this.sortBy;
    }

    /**
     * Queries the schema for defaults for bucket constraints
     *
     * @param schemaField The schema information
     */
    public void setDefaults(SchemaField schemaField)
    {
        // Only unset limits are taken from the schema, so explicitly set values survive even when
        // they equal a default. The fallbacks match the ones in the int getters. schemaField must
        // not be null.
        if (this.minCutoff == null)
        {
            this.minCutoff = schemaField.getProperty("facet.minCutoff", 1);
        }
        if (this.distMinCutoff == null)
        {
            this.distMinCutoff = schemaField.getProperty("facet.distributedMinCutoff", 1);
        }
        if (this.maxNumBuckets == null)
        {
            this.maxNumBuckets = schemaField.getProperty("facet.maxNumBuckets", 10);
        }
        if (this.distMaxNumBuckets == null)
        {
            this.distMaxNumBuckets = schemaField.getProperty("facet.distributedMaxNumBuckets", 1000);
        }
    }
    
    /**
     * Sets the sort to use for facets using default sort orders.
     *
     * @param sortBy The sort type to use.
     */
    public void setSortOrder(SortBy sortBy)
    {
        // COUNT pairs DESC primary with ASC secondary, and VALUE pairs ASC with DESC.
        // addParameters treats exactly these pairs as defaults and omits them from toString. A
        // null sortBy throws NullPointerException.
        if (sortBy.equals(SortBy.COUNT))
        {
            this.setSortOrder(sortBy, DESC, ASC);
        }
        else
        {
            this.setSortOrder(sortBy, ASC, DESC);
        }
    }
    
    /**
     * Sets the sort to use for facets.
     *
     * @param sortBy The sort type to use.
     * @param order The sort order, to use for primary sort criteria.
     */
    public void setSortOrder(SortBy sortBy, Sort.SortOrder order)
    {
        // Only the secondary order is derived here, from the same pairing as the one-argument
        // overload.
        if (sortBy.equals(SortBy.COUNT))
        {
            this.setSortOrder(sortBy, order, ASC);
        }
        else
        {
            this.setSortOrder(sortBy, order, DESC);
        }
    }

    /**
     * Sets the sort to use for facets.
     *
     * @param sortBy The sort type to use.
     * @param primarySort The sort order to use for primary sort criteria
     * @param secondarySort The sort order to use for secondary sort criteria
     */
    public void setSortOrder(SortBy sortBy, Sort.SortOrder primarySort, Sort.SortOrder secondarySort)
    {
        this.sortBy = sortBy;
        this.primarySort = primarySort;
        this.secondarySort = secondarySort;
    }

    /**
     * Set the sort order to use for primary sort criteria. Primary criteria is value if 'sortby' is count and
     * vice-versa.
     *
     * @param primarySort Primary sort order
     */
    public void setPrimarySortOrder(Sort.SortOrder primarySort)
    {
        this.primarySort = primarySort;
    }

    /**
     * Get the sort order to use for primary sort criteria. Primary criteria is value if 'sortby' is count and
     * vice-versa.
     *
     * @return Primary sort order
     */
    public Sort.SortOrder getPrimarySortOrder()
    {
        return this.primarySort;
    }

    /**
     * Set the sort order to use for secondary sort criteria. Primary criteria is value if 'sortby' is count and
     * vice-versa.
     *
     * @param secondarySort Secondary sort order
     */
    public void setSecondarySortOrder(Sort.SortOrder secondarySort)
    {
        this.secondarySort = secondarySort;
    }

    /**
     * Get the sort order to use for secondary sort criteria. Primary criteria is value if 'sortby' is count and
     * vice-versa.
     *
     * @return Secondary sort order
     */
    public Sort.SortOrder getSecondarySortOrder()
    {
        return this.secondarySort;
    }
    

    /**
     * Gets the minimum number of instances of the value in all documents that
     * a bucket may have before it is placed in the end result.
     *
     * @return The minimum number of instances of the value.
     */
    public int getMinBucketCount()
    {
        // Returns the fallback without storing it; use getRawMinBucketCount to tell unset from 1.
        return (this.minCutoff == null) ? 1 : this.minCutoff;
    }

    @JsonIgnore
    public Integer getRawMinBucketCount()
    {
        return this.minCutoff;
    }

    /**
     * Sets the minimum number of instances of the value in all documents that
     * a bucket must have before it is placed in the end result.
     *
     * @param minInstances The minimum number of instances of the value.
     */
    @JsonIgnore
    public void setMinBucketCount(int minInstances)
    {
        this.minCutoff = minInstances;
    }

    /**
     * Sets the minimum number of instances of the value in all documents that
     * a bucket must have before it is placed in the end result.
     *
     * @param minInstances The minimum number of instances.  If null, then
     *                      the default is used.
     */
    public void setMinBucketCount(Integer minInstances)
    {
        this.minCutoff = minInstances;
    }

    /**
     * Gets the minimum number of instances of the value in all documents that
     * a bucket may have before it is placed in the end result.  This is used
     * for the distributed portion.
     *
     * @return The minimum number of instances of the value.
     */
    public int getDistributedMinBucketCount()
    {
        return (this.distMinCutoff == null) ? 1 : this.distMinCutoff;
    }

    @JsonIgnore
    public Integer getRawDistributedMinBucketCount()
    {
        return this.distMinCutoff;
    }

    /**
     * Sets the minimum number of instances of the value in all documents that
     * a bucket must have before it is placed in the end result.  This is used
     * for the distributed portion.
     *
     * @param minInstances The minimum number of instances of the value.
     */
    @JsonIgnore
    public void setDistributedMinBucketCount(int minInstances)
    {
        this.distMinCutoff = minInstances;
    }

    /**
     * Sets the minimum number of instances of the value in all documents that
     * a bucket must have before it is placed in the end result.  This is used
     * for the distributed portion.
     *
     * @param minInstances The minimum number of instances.  If null, then
     *                      the default is used.
     */
    public void setDistributedMinBucketCount(Integer minInstances)
    {
        this.distMinCutoff = minInstances;
    }

    /**
     * Gets the preferred number of buckets to return from this facet request.
     *
     * @return The preferred number of buckets to return.
     */
    public int getMaxBuckets()
    {
        return (this.maxNumBuckets == null) ? 10 : this.maxNumBuckets;
    }

    @JsonIgnore
    public Integer getRawMaxBuckets()
    {
        return this.maxNumBuckets;
    }

    /**
     * Sets the preferred number of buckets to return from this facet request.
     *
     * @param numBuckets The preferred number of buckets to return from this facet request.
     */
    @JsonIgnore
    public void setMaxBuckets(int numBuckets)
    {
        this.maxNumBuckets = numBuckets;
    }

    /**
     * Sets the preferred number of buckets to return from this facet request.
     *
     * @param numBuckets The preferred number of buckets to return from this
     *                   facet request.  If null, then defaults are used.
     */
    public void setMaxBuckets(Integer numBuckets)
    {
        this.maxNumBuckets = numBuckets;
    }

    /**
     * Gets the preferred number of buckets to return from a distributed facet request.
     *
     * @return The number of buckets to return in a distributed environment.
     */
    public int getDistributedMaxBuckets()
    {
        return (this.distMaxNumBuckets == null) ? 1000 : this.distMaxNumBuckets;
    }

    @JsonIgnore
    public Integer getRawDistributedMaxBuckets()
    {
        return this.distMaxNumBuckets;
    }

    /**
     * Sets the preferred number of buckets to return from a distributed facet
     * request.
     *
     * @param numBuckets The preferred number of buckets to return from a
     *                   distributed facet request.
     */
    @JsonIgnore
    public void setDistributedMaxBuckets(int numBuckets)
    {
        this.distMaxNumBuckets = numBuckets;
    }

    /**
     * Sets the preferred number of buckets to return from a distributed facet
     * request.
     *
     * @param numBuckets The preferred number of buckets to return from a
     *                   distributed facet request.  If null, then defaults
     *                   are used.
     */
    public void setDistributedMaxBuckets(Integer numBuckets)
    {
        this.distMaxNumBuckets = numBuckets;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof FacetRequest)
        {
            FacetRequest o = (FacetRequest)other;
            // calculateStatistics and facetFinder are not compared. hashCode must use only fields
            // compared here, and it currently uses a subset.
            return Objects.equals(this.field, o.field)
                            && shallowMode == o.shallowMode
                            && maxMemoryUsage == o.maxMemoryUsage
                            && Objects.equals(this.name, o.name)
                            && Objects.equals(this.maxNumBuckets, o.maxNumBuckets)
                            && Objects.equals(this.distMaxNumBuckets, o.distMaxNumBuckets)
                            && Objects.equals(this.minCutoff, o.minCutoff)
                            && Objects.equals(this.distMinCutoff, o.distMinCutoff)
                            && Objects.equals(this.childFacet, o.childFacet)
                            && this.sortBy == o.sortBy
                            && this.primarySort == o.primarySort
                            && this.secondarySort == o.secondarySort;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this.name);
        hash = 31 * hash + Objects.hashCode(this.field);
        hash = 31 * hash + Objects.hashCode(this.maxNumBuckets);
        hash = 31 * hash + Objects.hashCode(this.distMaxNumBuckets);
        hash = 31 * hash + Objects.hashCode(this.minCutoff);
        hash = 31 * hash + Objects.hashCode(this.distMinCutoff);
        hash = 31 * hash + this.sortBy.hashCode();
        hash = 31 * hash + this.primarySort.hashCode();
        hash = 31 * hash + this.secondarySort.hashCode();
        return hash;
    }

    @Override
    public FacetRequest clone()
    {
        try
        {
            FacetRequest clone = (FacetRequest)super.clone();
            clone.field = (field != null) ? field.clone() : null;
            // The child chain is cloned recursively; this ends because setChildFacet keeps the
            // chain acyclic.
            clone.childFacet = (childFacet != null) ? childFacet.clone() : null;
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        // index counts parameters written. Zero means no '(' was opened, so no ')' is added. For
        // example, name and field "price" with no parameters print price, and with maxbuckets 5
        // print price(maxbuckets=5).
        int index = addName(buffer);
        index = addParameters(buffer, index);
        if (index != 0)
        {
            buffer.append(')');
        }
        return buffer.toString();
    }

    /**
     * Add the name to the string buffer.
     *
     * @param buffer String buffer.
     * @return 1 if writing parameters, or 0 if done and should return.
     */
    protected int addName(StringBuilder buffer)
    {
        // With no field expression the name stands in, so the bare-name form is used. A name
        // differing from the field gives quotedName(field=f followed by ','-separated parameters.
        String f = (field != null) ? field.toString() : name;
        if (name == null || name.equals(f))
        {
            buffer.append(f);
            return 0;
        }
        ModelStringUtils.quoteFieldName(buffer, name);
        buffer.append("(field=").append(f);
        return 1;
    }

    /**
     * Add parameters to the string buffer
     *
     * @param buffer String buffer.
     * @param index Parameter insertion index (for commas).
     * @return New parameter index.
     */
    protected int addParameters(StringBuilder buffer, int index)
    {
        // sort order
        if (sortBy == SortBy.COUNT)
        {
            // Only orders differing from the sortBy's default pair are written, so text parsed
            // back gets the same orders from the defaults.
            if (primarySort != DESC)
            {
                index = addParameter(buffer, index, "primarysort", primarySort);
            }
            if (secondarySort != ASC)
            {
                index = addParameter(buffer, index, "secondarysort", secondarySort);
            }
        }
        else
        {
            index = addParameter(buffer, index, "sortby", sortBy);
            if (primarySort != ASC)
            {
                index = addParameter(buffer, index, "primarysort", primarySort);
            }
            if (secondarySort != DESC)
            {
                index = addParameter(buffer, index, "secondarysort", secondarySort);
            }
        }
        // shallow mode
        if (shallowMode != DEFAULT_SAMPLE_MODE)
        {
            index = addParameter(buffer, index, "shallowmode", shallowMode);
        }
        // thresholds
        index = addParameter(buffer, index, "minbucketcount", minCutoff);
        index = addParameter(buffer, index, "distributedminbucketcount", distMinCutoff);
        // max buckets
        index = addParameter(buffer, index, "maxbuckets", maxNumBuckets);
        index = addParameter(buffer, index, "distributedmaxbuckets", distMaxNumBuckets);
        // statistics
        if (isCalculateStatistics())
        {
            index = addParameter(buffer, index, "statistics", "true");
        }
        // memory usage
        if (this.maxMemoryUsage != DEFAULT_MAX_MEMORY_USAGE)
        {
            index = addParameter(buffer, index, "maxmemory", this.maxMemoryUsage);
        }
        return index;
    }

    /**
     * Adds 1 parameter to the facet string
     *
     * @param buffer String buffer
     * @param index Index for adding the comma
     * @param key The key name of the parameter
     * @param value The value of the parameter.
     * @return The new index
     */
    protected final int addParameter(StringBuilder buffer, int index, String key, Object value)
    {
        // A null value writes nothing and leaves index unchanged. The first written value opens
        // '(' and later ones are preceded by ','.
        if (value != null)
        {
            if (index == 0)
            {
                buffer.append('(');
            }
            else
            {
                buffer.append(',');
            }
            buffer.append(key).append('=').append(value);
            return index + 1;
        }
        return index;
    }

    /**
     * Returns the FacetRequest from the string representation.
     *
     * @param value The string facet representation.
     *
     * @return An instance of the FacetRequest.
     */
    @JsonCreator
    public static FacetRequest valueOf(String value)
    {
        // JSON reads the string form through FacetRequestFactory, and toFacetBuilder writes the
        // request as that factory.
        return FacetRequestFactory.valueOf(value).getFacetRequest();
    }

    /**
     * Get bean for serialization.
     * @return FacetBuilder.
     */
    @JsonValue
    protected FacetRequestFactory toFacetBuilder()
    {
        return FacetRequestFactory.valueOf(this);
    }

    /**
     * To enable Jackson De-serialization.
     * @param value FacetBuilder instance
     * @return FacetRequest (if any)
     */
    @JsonCreator
    protected static FacetRequest valueOf(FacetRequestFactory value)
    {
        return (value != null) ? value.getFacetRequest() : null;
    }
}
