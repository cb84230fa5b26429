package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.Query;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A means to implement a facet request using a set of filter queries. The filter queries can be manually specified 
 * by adding them via {@link #add(String, Query)}.
 * 
 * Filter requests are never facet finders; calling {@link #setFacetFinder(boolean)} has no effect.
 */
public class FilterBasedFacetRequest extends FacetRequest implements Iterable<Map.Entry<String, Query>> {
	
	/** The map of filters for this facet, key is the filter label, value is the filter query within the map. */
	private LinkedHashMap<String, Query> filters = new LinkedHashMap<String, Query>();
	
	
	/**
     * Constructs an empty filter facet request.
     */
    public FilterBasedFacetRequest() {
    }

	/**
	 * Constructs an empty filter facet request with a given name.
	 * @param name  The name to give the facet request.
	 */
	public FilterBasedFacetRequest(String name) {
		super(false);
		setName(name);
	}

	/**
	 * A filter request is never a facet finder.
	 * @return false
	 */
	@Override
	public final boolean isFacetFinder() {
	    return false;
	}
	
	/**
	 * Filters can only be used for navigation and enumeration, not to find facet values using the fieldindex.
	 * @param value No-op
	 */
	@Override
	public final void setFacetFinder(boolean value) {
	    // No-op
	}
	
	/**
	 * Returns the filter query with the given label.
	 * @param label  The label of the filter query to retrieve.
	 * 
	 * @return The filter query with the given label.
	 */
	public Query getFilter(String label) {
	    return this.filters.get(label);
	}
	
	/**
	 * Returns the full list of filter queries added to this filtering facet request.
	 * @return  The map of all filter queries in this request.
	 */
	public Map<String, Query> getFilters() {
	    // This is the live map; changes made through it change the request.
	    return this.filters;
	}
	
	/**
	 * Sets the list of filter queries to a given list of filter queries.
	 * @param value  The list of filter queries.
	 */
	public void setFilters(Map<String, Query> value) {
	    // Copies into a new map, so later changes to the caller's map do not reach this request;
	    // null gives an empty map and the given iteration order is kept.
	    LinkedHashMap<String, Query> newFilters = new LinkedHashMap<String, Query>();
	    if (value != null) {
	        newFilters.putAll(value);
	    }
	    this.filters = newFilters;
	}
	
	/**
	 * Adds a filter query to this filtering facet request.
	 * 
	 * @param label  The label to display for the filter query.
	 * @param filter  The query to use for filtering.
	 */
    public void add(String label, Query filter) {
        // An existing label is replaced in place and keeps its original position.
        this.filters.put(label, filter);
    }

    @Override
    public Iterator<Map.Entry<String, Query>> iterator(){
       // Iterates in insertion order, the same order the filters are written out.
       return  this.filters.entrySet().iterator();
    }

	/**
	 * Returns the full list of filter queries added to this filtering facet request
	 * 
	 * @return  The collection of all filter queries added to this request.
	 */
	public Collection<Query> filters() {
	    return this.filters.values();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int addParameters(StringBuilder buffer, int index) {
	    index = super.addParameters(buffer, index);
	    // Each filter becomes its own "filter" parameter of the form label(query), in insertion
	    // order.
	    for (Map.Entry<String, Query> entry : this.filters.entrySet()) {
            StringBuilder f = new StringBuilder();
		    ModelStringUtils.quoteFieldName(f, entry.getKey());
		    f.append('(').append(entry.getValue().toString()).append(')');
	        index = addParameter(buffer, index, "filter", f);
	    }
	    return index;
	}
	
	@Override
	public int hashCode() {
	    return ObjectUtils.hashCode(super.hashCode(), this.filters);
	}
	
	@Override
	public boolean equals(Object other) {
	    if (other instanceof FilterBasedFacetRequest) {
	        if (super.equals(other)) {
	            FilterBasedFacetRequest o = (FilterBasedFacetRequest) other;
	            // Map equality ignores order, so the same labels and queries added in a different
	            // order still compare equal.
	            return this.filters.equals(o.filters);
	        }
	    }
	    return false;
	}
	
	/**
	 * Create a facet request form a plain string.
	 * @param value  The string representation of the facet request.
	 * @return  The parsed facet request.
	 * @see FacetRequest#valueOf(String)
	 */
	public static FacetRequest valueOf(final String value) {
		// Delegates to the general parser, so the result is not necessarily a
		// FilterBasedFacetRequest.
		return FacetRequest.valueOf(value);
	}
}
