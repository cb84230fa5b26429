/*
 * A facet bucket whose value is a filter query and whose count comes from the superclass. An
 * optional label takes over the display text and also counts toward equality.
 */
package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.Query;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Objects;

@JsonTypeName("query")
public class QueryFacetBucket extends FacetBucket {

    private String label;
    
    @SuppressWarnings("unused")
    private QueryFacetBucket() {
        super();
    }
    
    public QueryFacetBucket(String label, Query filter, long count) {
        super(filter, count);
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public Query getFilter() {
        // Yields null instead of a cast failure when the stored value is not a Query, including
        // when it is null.
        return this.value instanceof Query ? (Query)this.value : null;
    }
    
    public void setFilter(Query value) {
        this.setValue(value);
    }
    
    @Override
    public String getDisplayValue() {
        // With no label set, this falls back to the superclass's display text for the filter
        // value.
        return this.label != null ? this.label : super.getDisplayValue();
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof QueryFacetBucket && super.equals(other)) {
            QueryFacetBucket bucket = (QueryFacetBucket) other;
            // Labels are compared null-safely, so buckets that match in the superclass but differ
            // only in label are unequal.
            return Objects.equals(this.label, bucket.label);
        }
        return false;
    }
    
    @Override
    public QueryFacetBucket clone() {
        return (QueryFacetBucket) super.clone();
    }
    
}
